-- Config DB of the XCI core server (MariaDB / MySQL): database, its user and the config table.
CREATE DATABASE IF NOT EXISTS XCI;
CREATE USER IF NOT EXISTS 'xciuser'@'localhost' IDENTIFIED BY '<DB_PASSWORD>';
CREATE USER IF NOT EXISTS 'xciuser'@'127.0.0.1' IDENTIFIED BY '<DB_PASSWORD>';
GRANT SELECT ON XCI.* TO 'xciuser'@'localhost';
GRANT SELECT ON XCI.* TO 'xciuser'@'127.0.0.1';
USE XCI;
CREATE TABLE IF NOT EXISTS tbl_config (
  name varchar(64) NOT NULL,
  component_type varchar(32) NOT NULL,
  value varchar(512) NOT NULL,
  PRIMARY KEY (name, component_type)
);
-- Embedded Tomcat: HTTPS off (port 0), HTTP on 8080; empty strings take EmbeddedTomcat's defaults.
INSERT IGNORE INTO tbl_config (name, component_type, value) VALUES
  ('HTTP_PORT', 'tomcat', '8080'),
  ('HTTPS_PORT', 'tomcat', '0'),
  ('passPhrase', 'tomcat', ''),
  ('keystore', 'tomcat', ''),
  ('keystoreType', 'tomcat', ''),
  ('keyAlias', 'tomcat', ''),
  ('ciphers', 'tomcat', '');

-- Stand-in for the admin GUI, which fills core.db before the server's first start (a separate
-- program). Apply with: sqlite3 <data dir>/core.db < stubs/admin-seed.sql
-- Tables as the server creates them (DBConnector.checkAndCreateTables).
CREATE TABLE IF NOT EXISTS tbl_configuration (cfg_id integer primary key autoincrement, name varchar(30) not null, value varchar(512) not null, description varchar(512), hidden bool not null);
CREATE TABLE IF NOT EXISTS tbl_application (xml_app_id integer primary key autoincrement, name varchar(20) not null, description varchar(256), url varchar(256) not null);
CREATE TABLE IF NOT EXISTS tbl_button (device_id integer, button smallint, xml_app_id integer not null, primary key (device_id, button));
CREATE TABLE IF NOT EXISTS tbl_adaptor (ci_id integer primary key autoincrement, name varchar(20) not null, ip varchar(15) not null, port integer not null, num_char integer not null);
CREATE TABLE IF NOT EXISTS tbl_ci_domain (ci_id integer, domain_id integer, cidom_id integer primary key autoincrement);
CREATE TABLE IF NOT EXISTS tbl_domain (domain_id integer primary key autoincrement, name varchar(20) not null, country_code varchar(10) not null, nat_prefix varchar(10) not null, internat_prefix varchar(10) not null, outside_access varchar(10) not null, area_code varchar(10), main_number varchar(10) not null, vnr varchar(6));
CREATE TABLE IF NOT EXISTS tbl_device (device_id integer primary key autoincrement, cidom_id int not null, extension varchar(6) not null, password varchar(20) not null, device_type varchar(10), language varchar(5) not null);
-- One domain: +49 (89) 7000-xxx.
INSERT OR REPLACE INTO tbl_domain VALUES(1,'test','49','0','00','0','89','7000','');
-- One PBX adaptor: the PBX stand-in on this machine, port 1040, one digit after the app key.
INSERT OR REPLACE INTO tbl_adaptor VALUES(1,'pbx1','127.0.0.1',1040,1);
INSERT OR REPLACE INTO tbl_ci_domain(ci_id,domain_id,cidom_id) VALUES(1,1,1);
-- Two phones, 100 (password secret) and 101 (password secret2).
INSERT OR REPLACE INTO tbl_device VALUES(1,1,'100','secret','phone','en');
INSERT OR REPLACE INTO tbl_device VALUES(2,1,'101','secret2','phone','en');
-- Two applications of the application stand-in on port 8090: key 5 after the app key starts its
-- menu, key 6 (phone 100) its text page.
INSERT OR REPLACE INTO tbl_application VALUES(1,'testapp','Application stand-in','http://localhost:8090/app?PHONE=%phone%');
INSERT OR REPLACE INTO tbl_application VALUES(2,'textapp','Application stand-in text page','http://localhost:8090/text?PHONE=%phone%');
INSERT OR REPLACE INTO tbl_button VALUES(1,5,1);
INSERT OR REPLACE INTO tbl_button VALUES(1,6,2);
INSERT OR REPLACE INTO tbl_button VALUES(2,5,1);
-- The UC client talks to the UC stand-in on this machine, port 4710.
DELETE FROM tbl_configuration WHERE name IN ('UCProtocolName','UCServerName','UCProtocolPort');
INSERT INTO tbl_configuration(name,value,description,hidden) VALUES('UCProtocolName','http','UC connection protocol',0);
INSERT INTO tbl_configuration(name,value,description,hidden) VALUES('UCServerName','localhost','UC server name',0);
INSERT INTO tbl_configuration(name,value,description,hidden) VALUES('UCProtocolPort','4710','UC server port',0);

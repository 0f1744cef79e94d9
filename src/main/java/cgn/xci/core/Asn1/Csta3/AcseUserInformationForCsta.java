/*
 * Stores which user-information definition a subclass carries, as an immutable choice code of
 * OLD_DEFINITION (1) or NEW_DEFINITION (2). Only subclasses can set it, through the protected
 * constructor. csta3Version5 is a factory that wraps a CstaVersion set to versionFive in a
 * NewAcseUserInformationForCsta.
 */
package cgn.xci.core.Asn1.Csta3;

public abstract class AcseUserInformationForCsta
{
    public final static int OLD_DEFINITION = 1;
    public final static int NEW_DEFINITION = 2;
    
    private final int choice;
    
    public int getChoice()
    {
        return choice;
    }
    
    protected AcseUserInformationForCsta(int c)
    {
        this.choice = c;
    }
    
    /**
     * Each call builds a new CstaVersion and a new wrapper, so callers never share one instance.
     */
    public static AcseUserInformationForCsta csta3Version5()
    {
        CstaVersion cstaVersion = new CstaVersion();
        cstaVersion.value = CstaVersion.versionFive;
        return new NewAcseUserInformationForCsta(cstaVersion);
    }
    
    @Override
    public String toString()
    {
        return "AcseUserInformationForCsta(" +super.toString() + ")[" + 
                "choice: " + choice + "]";
    }
}

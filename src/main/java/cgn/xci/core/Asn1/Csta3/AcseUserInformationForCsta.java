package cgn.xci.core.Asn1.Csta3;

/**
 * Base of the two user-information forms; the subclass picks OLD_DEFINITION or NEW_DEFINITION
 * through the protected constructor, and the choice is fixed after that.
 */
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
    
    public static AcseUserInformationForCsta csta3Version5()
    {
        cgn.xci.core.Asn1.Csta3.CstaVersion cstaVersion = new cgn.xci.core.Asn1.Csta3.CstaVersion();
        // version 5 bit
        cstaVersion.value = 2048;
        // The result is always the new form, whatever callers pass elsewhere.
        NewAcseUserInformationForCsta n = new cgn.xci.core.Asn1.Csta3.NewAcseUserInformationForCsta(cstaVersion);
        return n;
    }
    
    @Override
    public String toString()
    {
        return "AcseUserInformationForCsta(" +super.toString() + ")[" + 
                "choice: " + choice + "]";
    }
}

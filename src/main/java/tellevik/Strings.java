/*
 * Fixed text fragments for status and log messages; toString returns the fragment itself, so a
 * constant concatenates straight into a message string.
 */
package tellevik;

public enum Strings {
    WM("wrong marker for "),
    WP_XB("wrong parameter for "), CL_XB(" is clicked now by XB ["), IN_XB(" is invisible now by XB ["),
    ACT_XB(" is active now by XB ["), VIS_XB(" is visible now by XB ["), PASS_XB(" is passive now by XB ["),
    C_XB(") is changed now by XB ["), PR_sep("(Pr="), N_sep("(N="), X_sep("(X="),
    Y_sep("(Y="), W_sep("(W="), H_sep("(H="), FS_sep("(FS="), TC_sep("(TC="),
    ST_sep("(St="), GC_sep("(GC=");

    private final String val;

    private Strings(String s) {
        val = s;
    }

    @Override
    public String toString() {
        return val;
    }
}

/*
 * Parses one delimiter-separated configuration line into a macro record made of a type, a name,
 * four integer bounds, an event string, a run of element entries and an optional trailing comment
 * after '#'. All parsing happens in the constructor. It takes the delimiter and the element
 * capacity from Misc, and it sends syntax errors in parameter entries to Logger. Each element's
 * first character picks its action code, and the code, name and parameter value are stored at the
 * same index of three parallel arrays. The getters return these arrays themselves, so a caller
 * that writes into a returned array changes this object.
 */
package tellevik;

import java.awt.Font;

public class Macro {

    private String type = "";
    private String name = "";
    /**
     * Holds the four numeric fields in the order they appear in the line; the third one also
     * decides transparency.
     */
    private int[] bounds = new int[4];
    private String event = "";
    private int[] actionForElement = null; //-10 = unset, -9 = "no action", -1 =+, -2=-, -3==, -4=~, >=0 PI pool
    private String[] nameOfElement = null;
    private String[] parameterValueOfElement = null;
    private String configString = "";
    private String comment = "";
    private boolean transparent = false;
    private boolean visible = true;
    private int visibleNamePartLength = 0;// Visible name has a part ending w/ '#'

    private int fontSize = 12;
    private int textColor = 0x000000;
    private int groundColor = 0x000000;
    private int fontStyle = Font.BOLD;

    /**
     * Fields are read left to right, each ending at the next delimiter. If any of the first seven
     * delimiters is missing, indexOf returns -1 and substring throws. A bound that is not an
     * integer throws NumberFormatException.
     */
    public Macro(Logger log, Misc mi, String initialString) {

        String sERROR = "ERR";
        // The arrays are sized from getMacroLen() at construction, so changing macroLen later does
        // not resize macros that already exist.
        actionForElement = new int[mi.getMacroLen()];
        nameOfElement = new String[mi.getMacroLen()];
        parameterValueOfElement = new String[mi.getMacroLen()];
        String parString = "";
        int parPos = 0;
        int parPos2 = 0;

        configString = initialString;
        parPos = 0;
        parPos2 = initialString.indexOf(mi.getGlobalDelimiter(), parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        type = parString;

        parPos2 = initialString.indexOf(mi.getGlobalDelimiter(), parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        name = parString;

        // The leading '~' is removed before the '#' search, so for "~Pump#2" visible becomes
        // false, name becomes "Pump#2" and visibleNamePartLength becomes 4.
        if (name.length() > 0) {
            if (name.charAt(0) == '~') {
                visible = false;
                name = name.substring(1);
            }
        }

        if ((parPos2 = name.indexOf('#')) >= 0) {
            visibleNamePartLength = parPos2;
        } else {
            visibleNamePartLength = name.length();
        }

        parPos2 = initialString.indexOf(mi.getGlobalDelimiter(), parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        bounds[0] = Integer.parseInt(parString.trim());

        parPos2 = initialString.indexOf(mi.getGlobalDelimiter(), parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        bounds[1] = Integer.parseInt(parString.trim());

        parPos2 = initialString.indexOf(mi.getGlobalDelimiter(), parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        bounds[2] = Integer.parseInt(parString.trim());
        // The check looks at the first character of the trimmed text, not at the parsed value.
        // Both "0" and "05" set transparent, and the second still stores bounds[2] = 5.
        if (parString.trim().charAt(0) == '0') {
            transparent = true;
        }

        parPos2 = initialString.indexOf(mi.getGlobalDelimiter(), parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        bounds[3] = Integer.parseInt(parString.trim());

        parPos2 = initialString.indexOf(mi.getGlobalDelimiter(), parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        event = parString;

        int j = 0;
        for (j = 0; j < mi.getMacroLen(); j++) {
            // Any slot left unfilled after parsing keeps the -10 unset code and empty strings.
            actionForElement[j] = -10;// Inizialization
            nameOfElement[j] = "";
            parameterValueOfElement[j] = "";
        }
        for (j = 0;
                j < mi.getMacroLen();
                j++) {
            parPos2 = initialString.indexOf(mi.getGlobalDelimiter(), parPos);
            // The loop stops when no delimiter is left (-1), so a final element without a closing
            // delimiter is not read. It also stops at two adjacent delimiters, and parPos then
            // stays just before the empty field.
            if (parPos2 <= 0 || parPos2 == parPos) { // an empty element ends them
                break;
            }

            parString = initialString.substring(parPos, parPos2);
            parPos = parPos2 + 1;

            // The four prefix characters map to codes -1 to -4, and the prefix is dropped from the
            // stored name.
            if (parString.charAt(0) == '+') {
                actionForElement[j] = -1;
                nameOfElement[j] = parString.substring(1);
            } else if (parString.charAt(0) == '-') {
                actionForElement[j] = -2;
                nameOfElement[j] = parString.substring(1);
            } else if (parString.charAt(0) == '=') {
                actionForElement[j] = -3;
                nameOfElement[j] = parString.substring(1);
            } else if (parString.charAt(0) == '~') {
                actionForElement[j] = -4;
                nameOfElement[j] = parString.substring(1);
            } else if ((parString.charAt(0) == '#') && (parString.indexOf('#', 2) >= 0) && (parString.indexOf('=', 4) >= 0)) {
                try {
                    int posEq = parString.lastIndexOf('=');
                    int posHash = parString.substring(0, posEq).lastIndexOf('#');
                    nameOfElement[j] = parString.substring(1, posHash);
                    actionForElement[j] = Integer.parseInt(parString.substring(posHash + 1, posEq).trim());
                    parameterValueOfElement[j] = parString.substring(posEq + 1);
                } catch (Exception ex) {
                    log.visualizeLog(false, Logger.is(sERROR), "Wrong syntax of possible parameter string: {" + parString + "} for [" + name + "]. Exception: " + ex);
                }
            } else {
                // Any other first character marks the element as having no action and keeps the
                // whole text as its name.
                actionForElement[j] = -9;
                nameOfElement[j] = parString;
            }
        }

        // Searches from where element parsing stopped. For a tail "a::#note", parsing halts at the
        // empty field and the comment becomes "note".
        parPos2 = initialString.indexOf('#', parPos);
        if (parPos2 > 0) {
            comment = initialString.substring(parPos2 + 1);
        }

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live array, not a copy.
     */
    public int[] getBounds() {
        return bounds;
    }

    /**
     * The value comes first and the index second; pos must be 0 to 3.
     */
    public void setBounds(int bounds, int pos) {
        this.bounds[pos] = bounds;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int[] getActionForElement() {
        return actionForElement;
    }

    /**
     * pos must be below the getMacroLen() value that was in effect when this macro was
     * constructed.
     */
    public void setActionForElement(int actionForElement, int pos) {
        this.actionForElement[pos] = actionForElement;
    }

    public String[] getNameOfElement() {
        return nameOfElement;
    }

    public void setNameOfElement(String nameOfElement, int pos) {
        this.nameOfElement[pos] = nameOfElement;
    }

    public String[] getParameterValueOfElement() {
        return parameterValueOfElement;
    }

    public void setParameterValueOfElement(String parameterValueOfElement, int pos) {
        this.parameterValueOfElement[pos] = parameterValueOfElement;
    }

    public String getConfigString() {
        return configString;
    }

    public void setConfigString(String configString) {
        this.configString = configString;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transp) {
        this.transparent = transp;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getVisibleNamePartLength() {
        return visibleNamePartLength;
    }

    public void setVisibleNamePartLength(int visibleNamePartLength) {
        this.visibleNamePartLength = visibleNamePartLength;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getGroundColor() {
        return groundColor;
    }

    public void setGroundColor(int groundColor) {
        this.groundColor = groundColor;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }
}

/*
 * Carries one card's producer package, module path, action type and JSON content, all set in the
 * constructor and read through getters.
 */
package jaldefen;

/**
 * What a card shows: the producer package, its module (schema), the command and the JSON content.
 */
public class CardInfo {
    private final String pkgName;
    private final String modulePath;
    private final int actionType;
    private final String jsonContent;

    /**
     * Values are stored as given, with no null check or JSON parsing, so jsonContent may be any
     * string.
     */
    public CardInfo(String pkgName, String modulePath, int actionType, String jsonContent) {
        this.pkgName = pkgName;
        this.modulePath = modulePath;
        this.actionType = actionType;
        this.jsonContent = jsonContent;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getModulePath() {
        return modulePath;
    }

    public int getActionType() {
        return actionType;
    }

    public String getJsonContent() {
        return jsonContent;
    }
}

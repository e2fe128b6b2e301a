/*
 * getName gives the lowercase tag, for example "tws_parser_v1", which differs from the enum's own
 * name(), "TWS_PARSER_V1".
 */
package caltavo.parser;

/**
 * The advertisement formats ParserMaker can tell apart; INVALID is a record it cannot read.
 */
public enum ParserType {
    INVALID("invalid"),
    PARSER_V0("parser_v0"),
    TWS_PARSER_V1("tws_parser_v1"),
    WIRELESS_SPORT_PARSER_V1("wireless_sport_parser_v1");

    private final String name;

    ParserType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

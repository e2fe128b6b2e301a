/*
 * Builds a new parser instance on every call. Null, INVALID and any constant without a case all
 * give null, so callers must check the result before parsing.
 */
package caltavo.factory;

import caltavo.parser.BleDataParser;
import caltavo.parser.ParserType;

import com.android.vivo.tws.caltavo.parse.parser.ParserV0;
import com.android.vivo.tws.caltavo.parse.parser.TwsParserV1;
import com.android.vivo.tws.caltavo.parse.parser.WirelessSportParserV1;

/**
 * Maps each readable format to its parser class; INVALID has none.
 */
public class DefaultParserFactory implements ParserFactory {

    @Override
    public BleDataParser createParser(ParserType type) {
        if (type == null) {
            return null;
        }
        // A new ParserType constant needs a case here, or it falls to default and yields null.
        switch (type) {
            case PARSER_V0:
                return new ParserV0();
            case TWS_PARSER_V1:
                return new TwsParserV1();
            case WIRELESS_SPORT_PARSER_V1:
                return new WirelessSportParserV1();
            default:
                return null;
        }
    }
}

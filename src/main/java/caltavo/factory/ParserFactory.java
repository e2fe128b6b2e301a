/*
 * DefaultParserFactory returns null for types it cannot read, so callers check the result.
 */
package caltavo.factory;

import caltavo.parser.BleDataParser;
import caltavo.parser.ParserType;

/**
 * Creates the parser for one advertisement format.
 */
public interface ParserFactory {
    BleDataParser createParser(ParserType type);
}

/*
 * Adds no members; all mapping behaviour is inherited from ImportMapperImpl.
 */
package sb.exim;

public class ImportMapper12 extends ImportMapperImpl {}

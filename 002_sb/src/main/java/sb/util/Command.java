/*
 * Unit of work run by execute, which hands back its result as an Object.
 */
package sb.util;

public interface Command
{
	Object execute();
}

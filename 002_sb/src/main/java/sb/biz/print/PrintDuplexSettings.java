/*
 * Saves a duplex setting per print service as a system parameter in its own transaction. For
 * example, setting 2 for service "Office" stores "DUPLEX:Office" = "2".
 */
package sb.biz.print;

import sb.dao.DaoManager;

public class PrintDuplexSettings {

	public static void store(int setting, String printService) {
		StringBuffer printer = new StringBuffer();
		printer.append("DUPLEX");
		printer.append(':');
		printer.append(printService);
		
		String duplexParameterValue = String.valueOf(setting);
		String duplexParameterName = printer.toString();
		DaoManager.startTransaction();
		DaoManager.getSystemParameterDao().set(duplexParameterName, duplexParameterValue);
		DaoManager.commitTransaction();
	}
}

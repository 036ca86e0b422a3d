package sb.exim;

import java.io.InputStream;

import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CustomResolver implements EntityResolver {

    /**
     * This resolver uses a DTD contained in this jar file based on the
     * systemID. Any other entity is left to the parser's default resolution.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {

        Logger.getRootLogger().info("XML Resolver: Request for publicId '"+publicId+"' systemId '"+systemId+"'");

        // If the resource is a local one served from file we need to go to the
        // right folder.
        InputSource src = null;
        String[] pathSplit = systemId.split("/");
        String dtdFileName = pathSplit[pathSplit.length - 1];
        String oldDevPathName = ("src/sb/biz/exim/" + dtdFileName);
        String newDevPathName = ("src/sb/exim/" + dtdFileName);
        if (dtdFileName.endsWith("dtd") &&
               (systemId.endsWith(oldDevPathName) ||
                systemId.endsWith(newDevPathName) ||
                systemId.equals("http://www.selnovik.com/selnovik/" + dtdFileName))
            )
        {
            ClassLoader classLoader = SEFReader.class.getClassLoader();
            InputStream inStream = classLoader.getResourceAsStream("sb/exim/" + dtdFileName);
            if (inStream == null) {
                throw new RuntimeException("Could not find \"sb/exim/" + dtdFileName + "\"");
            }
            src = new InputSource(inStream);
            src.setSystemId("http://www.selnovik.com/selnovik/" + dtdFileName);
            Logger.getRootLogger().info("XML Resolver: Returning sef DTD from jar");
        }

        return src;
    }

}

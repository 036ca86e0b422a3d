/*
 * Keeps one process-wide proxy setup in static fields and applies it to the JVM through the
 * standard http.proxy system properties and the default Authenticator. configure() fills the
 * fields from saved settings, or on Windows from the user's Internet Settings registry keys when
 * nothing is saved yet, and then applies them. The setters only change the fields, so store() must
 * be called afterwards to apply the change and write it back to SettingsLoader. isValidConfig()
 * checks the active setup by opening a real HTTP connection.
 */
package sb.util.logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

import sb.util.Base32;
import sb.util.Platform;
import sb.util.SettingsLoader;

public class ProxyConfigurator
{
    /**
     * Shared static state that configure(), store() and loadDefaultValues() all read and
     * overwrite, so the last caller's values win for the whole JVM.
     */
    protected static boolean enabled;
    protected static boolean auth;
    protected static boolean storePassword;
    /**
     * Host and port are kept as strings because they go straight into system properties and
     * settings.
     */
    protected static String host;
    protected static String port;
    protected static String login;
    /**
     * Held in plain text here; only the persisted copy is Base32-encoded, and only when
     * storePassword is true.
     */
    protected static String password;
    protected static String email;

    public static boolean isAuth()
    {
        return auth;
    }

    public static void setAuth(boolean auth)
    {
        ProxyConfigurator.auth = auth;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void setEnabled(boolean enabled)
    {
        ProxyConfigurator.enabled = enabled;
    }

    public static String getHost()
    {
        return host;
    }

    public static void setHost(String host)
    {
        ProxyConfigurator.host = host;
    }

    public static String getLogin()
    {
        return login;
    }

    public static void setLogin(String login)
    {
        ProxyConfigurator.login = login;
    }

    public static String getPassword()
    {
        return password;
    }

    public static void setPassword(String password)
    {
        ProxyConfigurator.password = password;
    }

    public static String getPort()
    {
        return port;
    }

    public static void setPort(String port)
    {
        ProxyConfigurator.port = port;
    }

    public static boolean isStorePassword()
    {
        return storePassword;
    }

    public static void setStorePassword(boolean storePassword)
    {
        ProxyConfigurator.storePassword = storePassword;
    }

    public static String getEmail()
    {
        return email;
    }

    public static void setEmail(String email)
    {
        ProxyConfigurator.email = email;
    }

    public static void configure()
    {
        // A missing PROXY_ENABLED key means nothing has been saved yet, which selects the
        // registry-defaults branch below.
        String parmValue = SettingsLoader.loader.get( "PROXY_ENABLED" );
        if( parmValue != null )
        {
            enabled = parmValue.equals( "true" );
            parmValue = SettingsLoader.loader.get( "PROXY_HOST" );
            if( parmValue != null )
            {
                host = parmValue;
            }
            parmValue = SettingsLoader.loader.get( "PROXY_PORT" );
            if( parmValue != null )
            {
                port = parmValue;
            }
            parmValue = SettingsLoader.loader.get( "PROXY_AUTH" );
            if( parmValue != null )
            {
                auth = parmValue.equals( "true" );
            }
            parmValue = SettingsLoader.loader.get( "PROXY_LOGIN" );
            if( parmValue != null )
            {
                login = parmValue;
            }
            parmValue = SettingsLoader.loader.get( "PROXY_STOREPASSW" );
            if( parmValue != null )
            {
                storePassword = parmValue.equals( "true" );
            }
            parmValue = SettingsLoader.loader.get( "USER_EMAIL" );
            if( parmValue != null )
            {
                email = parmValue;
            }
            // The password is read back only when the user chose to store it; otherwise the field
            // keeps whatever value it already had.
            if( storePassword )
            {
                parmValue = SettingsLoader.loader.get( "PROXY_PASSW" );
                if( parmValue != null )
                {
                    password = new String( Base32.decode( parmValue ) );
                }
            }
        }
        else
        {
            // First run: take defaults from the registry, then persist them so the next call reads
            // the saved settings instead.
            loadDefaultValues();
            store();
        }

        if( enabled )
        {
            // When enabled, host and port must be non-null here, because System.setProperty
            // rejects null values.
            System.setProperty( "http.proxyHost", host );
            System.setProperty( "http.proxyPort", port );

            ProxyAuthentificator authentificator = null;
            // Passing null to setDefault clears any earlier authenticator, so incomplete
            // credentials mean no proxy login is attempted.
            if( auth && login != null && password != null )
            {
                authentificator = new ProxyAuthentificator( login, password );
            }

            Authenticator.setDefault( authentificator );
        }
    }

    public static void store()
    {
        // Disabled setups blank host and port with empty strings rather than removing the
        // properties.
        System.setProperty( "http.proxySet", String.valueOf( enabled ) );
        System.setProperty( "http.proxyHost", enabled ? host : "" );
        System.setProperty( "http.proxyPort", enabled ? port : "" );

        ProxyAuthentificator authentificator = null;
        // Unlike configure(), this installs an authenticator whenever auth and enabled are set,
        // even if login or password is null.
        if( auth && enabled )
        {
            authentificator = new ProxyAuthentificator( login, password );
        }
        Authenticator.setDefault( authentificator );

        SettingsLoader.loader.set( "PROXY_ENABLED", String.valueOf( enabled ) );
        // Null fields are skipped, so the earlier saved value for that key is left as it was.
        if( host != null )
        {
            SettingsLoader.loader.set( "PROXY_HOST", host );
        }
        if( port != null )
        {
            SettingsLoader.loader.set( "PROXY_PORT", port );
        }

        SettingsLoader.loader.set( "PROXY_AUTH", String.valueOf( auth ) );
        if( login != null )
        {
            SettingsLoader.loader.set( "PROXY_LOGIN", login );
        }

        SettingsLoader.loader.set( "PROXY_STOREPASSW", String.valueOf( storePassword ) );
        if( email != null )
        {
            SettingsLoader.loader.set( "USER_EMAIL", String.valueOf( email ) );
        }

        // With storePassword false, null is passed for PROXY_PASSW; a stored password with a null
        // field leaves the old saved value untouched.
        if( storePassword )
        {
            if( password != null )
            {
                SettingsLoader.loader.set( "PROXY_PASSW", Base32.encode( password.getBytes() ) );
            }
        }
        else
        {
            SettingsLoader.loader.set( "PROXY_PASSW", null );
        }
    }

    protected static String getProcessOutput( String command ) throws InterruptedException, IOException
    {
        // Waits for the command to exit before reading, so the whole output is read only after it
        // has finished.
        Process process = Runtime.getRuntime().exec( command );
        process.waitFor();

        InputStream is = process.getInputStream();
        // if there is an error, return error message
        if( is.available() == 0 )
        {
            is = process.getErrorStream();
        }
        StringWriter sw = new StringWriter();
        int c;
        // Reads one byte at a time and writes it as a char, so multi-byte characters are not
        // decoded.
        while( ( c = is.read() ) != -1 )
        {
            sw.write( c );
        }

        return sw.toString();
    }

    protected static String getRegistryValue( String key, String type ) throws IOException, InterruptedException
    {
        String command = "reg query \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /v " + key;
        String value = getProcessOutput( command );
        // Returns the trimmed text after the type marker; for an output line such as "ProxyEnable
        // REG_DWORD    0x1" with type "REG_DWORD" this yields "0x1".
        return value.substring( value.indexOf( type ) + type.length(), value.length() ).trim();
    }

    protected static void loadDefaultValues()
    {
        // Only Windows has these registry keys; on other platforms the fields stay unchanged, and
        // store() then saves them as they are.
        if( !Platform.isUnix() && !Platform.isMac() && Platform.isWin() )
        {
            try
            {
                String proxyEnabled = getRegistryValue( "ProxyEnable", "REG_DWORD" );
                // Integer.decode accepts the hex form that reg prints, so "0x1" gives 1 and
                // enables the proxy.
                enabled = Integer.decode( proxyEnabled ) == 1;

                String proxyServer = getRegistryValue( "ProxyServer", "REG_SZ" );

                // For "proxy.local:8080" the colon is at index 11, giving host "proxy.local" and
                // port "8080"; with no colon the index is -1, substring throws, and the catch
                // disables the proxy.
                int index = proxyServer.indexOf( ":" );

                host = proxyServer.substring( 0, index );
                port = proxyServer.substring( index + 1, proxyServer.length() );

                // Registry defaults never carry credentials, so authentication and password
                // storage are reset.
                auth = false;
                login = null;
                password = null;
                storePassword = false;

                if( host == null || port == null )
                {
                    enabled = false;
                }
            }
            catch( Exception e )
            {
                enabled = false;
                System.err.println( "Unable to load proxy settings: " + e.getMessage() );
            }
        }
    }

    public static boolean isValidConfig()
    {
        Reader out = null;

        try
        {
            // Any failure to open this fixed address under the current proxy properties counts as
            // an invalid setup.
            URL address = new URL( "http://www.vendor.example" );

            URLConnection connection = address.openConnection();
            connection.setDoOutput( true );
            connection.connect();

            // Getting the input stream is what sends the request and surfaces connection or proxy
            // errors; the content is never read.
            out = new BufferedReader( new InputStreamReader( connection.getInputStream() ) );

            return true;
        }
        catch( Exception e )
        {
            // Failures are logged at debug level only and reported to the caller as false.
            Logger.getLogger( "ErrorReporter" ).debug("", e );
            return false;
        }
        finally
        {
            if( out != null )
            {
                try
                {
                    out.close();
                }
                catch( IOException e )
                {
                    Logger.getLogger( "ErrorReporter" ).debug("", e );
                }
            }
        }
    }
}

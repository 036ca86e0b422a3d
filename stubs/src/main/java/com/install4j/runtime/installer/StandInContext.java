/*
 * Stand-in for the context object that install4j's runtime hands to installer and uninstaller actions and
 * scripts (install4j's own class is internal and not served by any registry). Progress messages go to the
 * console. installFile copies the file; a destination outside the installation directory is written under
 * the folder that the system property install4j.standin.root names, if it is set
 * (/usr/share/fonts/selnovik/a.ttf becomes <root>/usr/share/fonts/selnovik/a.ttf), so that a trial run
 * leaves the system's folders alone.
 */
package com.install4j.runtime.installer;

import com.install4j.api.context.FileOptions;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class StandInContext implements InstallerContext, UninstallerContext
{
    public static final String ROOT_PROPERTY = "install4j.standin.root";

    private final File installationDirectory;
    private final Map<String, Object> variables = new HashMap<String, Object>();
    private final Map<String, String> compilerVariables = new HashMap<String, String>();
    private boolean unattended;

    private final ProgressInterface progress = new ProgressInterface()
    {
        public void setStatusMessage(String message)
        {
            System.out.println("[status] " + message);
        }

        public void setDetailMessage(String message)
        {
            System.out.println("[detail] " + message);
        }

        public void setIndeterminateProgress(boolean indeterminate)
        {
            System.out.println("[progress] " + (indeterminate ? "busy" : "done"));
        }
    };

    public StandInContext(File installationDirectory)
    {
        this.installationDirectory = installationDirectory.getAbsoluteFile();
    }

    public File getInstallationDirectory()
    {
        return installationDirectory;
    }

    public ProgressInterface getProgressInterface()
    {
        return progress;
    }

    public void setVariable(String name, Object value)
    {
        variables.put(name, value);
    }

    public boolean getBooleanVariable(String name)
    {
        Object value = variables.get(name);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(String.valueOf(value));
    }

    public void setUnattended(boolean unattended)
    {
        this.unattended = unattended;
    }

    public boolean isUnattended()
    {
        return unattended;
    }

    public void setCompilerVariable(String name, String value)
    {
        compilerVariables.put(name, value);
    }

    public String getCompilerVariable(String name)
    {
        return compilerVariables.get(name);
    }

    public boolean installFile(File source, File destination, FileOptions options)
    {
        File target = redirect(destination);
        if (target.exists() && options.getOverwriteMode() == OverwriteMode.NEVER)
        {
            progress.setDetailMessage("Kept " + target);
            return false;
        }
        try
        {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            progress.setDetailMessage("Installed " + target);
            return true;
        }
        catch (IOException e)
        {
            System.err.println("[error] " + source + " -> " + target + ": " + e);
            return false;
        }
    }

    private File redirect(File destination)
    {
        File file = destination.getAbsoluteFile();
        String root = System.getProperty(ROOT_PROPERTY);
        if (root == null || file.toPath().normalize().startsWith(installationDirectory.toPath().normalize()))
            return file;
        String path = file.getPath();
        if (path.length() > 1 && path.charAt(1) == ':')
            path = path.substring(2);  // C:\Windows\Fonts -> <root>\Windows\Fonts
        return new File(root, path);
    }
}

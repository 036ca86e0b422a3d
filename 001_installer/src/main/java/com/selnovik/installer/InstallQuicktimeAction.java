/*
 * Install action that makes sure QuickTime is present on Windows. It first probes for QuickTime by
 * opening and closing a QTSession through reflection; only when that fails does it run an external
 * installer silently from the installation directory and wait for it. The result decides whether
 * the install action succeeds.
 */
package com.selnovik.installer;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;
import java.lang.reflect.Method;

public class InstallQuicktimeAction extends AbstractInstallAction
{
	public boolean install( InstallerContext installerContext ) throws UserCanceledException {
		// Every other system reports success without doing anything.
		if ( !Util.isWindows() ) {
			return true; // we only want to do work if we are targeting Windows
		}
		

		boolean qtInstalled = isQuickTimeInstalled();
		if ( !qtInstalled ) {
			qtInstalled = installQuicktime( installerContext );
		}
		
		// False here means the probe failed and the external installer could not be run.
		return qtInstalled;
	}

	private boolean installQuicktime( InstallerContext installerContext ) {
		installerContext.getProgressInterface().setStatusMessage( "Installing QuickTime ... " );
		// The bar is indeterminate because the external process reports no progress.
		installerContext.getProgressInterface().setIndeterminateProgress( true );
		
		boolean success = installQT( installerContext );
		if ( !success ) {
			// The message is shown before progress is reset, so the bar stays busy while it is
			// displayed.
			Util.showMessage( "The external installer could not be executed.", 0 );
		}

		installerContext.getProgressInterface().setIndeterminateProgress( false );
		
		return success;
		
	}
	
	//QuickTime counts as installed if a QTSession can be opened and closed via reflection
	@SuppressWarnings("unchecked")
	private static boolean isQuickTimeInstalled() {
		
		// Any Throwable, such as a missing class, a missing method or an error while opening the
		// session, counts as QuickTime being absent.
		try {
		  Class qtsession = Class.forName( "quicktime.QTSession" );
		    Util.logInfo( null, "Successfully Located QTSession Class" ) ;
		  Method open = qtsession.getMethod( "open" );
		    Util.logInfo( null, "Successfully Located QTSession Class open method" );
		  open.invoke( null );
		    Util.logInfo( null, "Successfully Opened QTSession" );
		  Method close = qtsession.getMethod( "close" );
		    Util.logInfo( null, "Successfully Located QTSession close method" );
		  close.invoke( null );
		    Util.logInfo( null, "Successfully Closed QTSession" );
		  return true;
		} catch ( Throwable t ) {
		  try {
		    Util.logError( null, "Unable to Open QTSession: " + t.toString() );
		  } catch ( Throwable e ) {
		    Util.logError( null, "Unable to Open QTSession: " + t.toString() );
		  }
		  return false;
		}

	}
	
	//Expect installer to have created APP_HOME and unpacked external installer	
	private boolean installQT( InstallerContext installerContext )
	{
		// The compiler variable names the installer file, which is resolved relative to the
		// installation directory.
		String externalInstallerName = installerContext.getCompilerVariable("QUICKTIME_INSTALLER");
		File externalInstaller = new File(installerContext.getInstallationDirectory(), externalInstallerName);

		try {
			// silent install without user interaction
			String silentInstallArgs = " /qn";
			
			// The working directory is the installation directory.
			Process process = Runtime.getRuntime().exec(externalInstaller.getPath() + silentInstallArgs, null, installerContext.getInstallationDirectory());

			//we will wait for 3rd party to end	
			process.waitFor();
		} catch ( Exception e ) {
			// Only a failure to start the process or an interrupted wait gives false; the process
			// exit code is never checked.
			return false;
		}

		return true;
	}
}

/*
 * A log4j appender that acts only on ERROR events. On the Swing event thread it shows an error
 * report dialog and posts the report, form-encoded, to a URL taken from settings. It then asks the
 * user to exit, to export the open books and exit, or to restart. If sending fails, or the server
 * answers with an HTML page, the report is saved to a text file in the user's Desktop folder
 * instead. The connect, sendHTTPPost and handleResponse methods share the connection, in and out
 * fields. Every reporting path reads its input from reportDlg, which must be set before a report
 * is sent.
 */
package sb.util.logger;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

import sb.Restarter;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.Selnovik;
import sb.task.ExportBooksTask;
import sb.ui.editor.Editor;
import sb.ui.exim.ExportFileUI;
import sb.util.ProgressIndicator;
import sb.util.RevisionHandler;
import sb.util.SelnovikConstants;
import sb.util.bundle.LocaleBundle;

public class HttpAppender extends AppenderSkeleton{
	protected HttpURLConnection connection;
	protected URL address;
	protected BufferedWriter out;
	protected BufferedReader in;
	protected String url;
	protected int port=80;
	/**
	 * The dialog currently or last shown. While it is visible, a second error report is skipped.
	 * sendHTTPPost and handleOffline read the user's input and the stack trace from it.
	 */
	protected ErrorReportDialog reportDlg;
	protected String  userComments;
	protected String  userEmail;
	
	public HttpAppender(){
		super();
	}
	
	public HttpAppender(String url) throws MalformedURLException{
		this(new URL(url));
	}
	
	public HttpAppender(String host,int port,String file) throws MalformedURLException{
		this(new URL("http",host,port,file));
	}
	
	/**
	 * This constructor stores the URL as given. getUrl only falls back to the settings value when
	 * address is still null.
	 */
	public HttpAppender(URL url){
		address=url;
	}
	
	@Override
	public void activateOptions(){
		try
		{
			// A proxy setup failure is printed and ignored, so the appender still activates and
			// can report errors over a direct connection.
			ProxyConfigurator.configure();
		}
		catch(final Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void append(final LoggingEvent event)
	{
		if(event==null){
				return;
		}
		
		// The check uses equals, so only ERROR itself is handled. FATAL, WARN and lower levels are
		// dropped silently.
		if(event.getLevel().equals(Level.ERROR)){
			// append can run on any logging thread, so the dialog work is queued onto the Swing
			// event thread and runs later.
			SwingUtilities.invokeLater(new Runnable(){
			
				public void run(){
					handleError(event);
				}
			});
		}
	}
	
	public boolean requiresLayout(){
		return false;
	}
	
	public void setUrl(String url){
		try{
			// Builds the address from the settings key url.errors. A malformed value is logged
			// through LogLog and leaves address unchanged.
			address=new URL(SelnovikConstants.SETTINGS.getString("url.errors"));
		}catch(MalformedURLException ex){
			LogLog.error("Unable to set connection url",ex);
		}		
	}
	
	public String getUrl(){
		// The address is built lazily on first read, from the same settings key that setUrl uses.
		if(address==null)
			try{
				address=new URL(SelnovikConstants.SETTINGS.getString("url.errors"));
			}catch(MalformedURLException ex){
				LogLog.error("Unable to set connection url",ex);
			}		
		return address.toExternalForm();
	}
	
	public int getPort(){
		return port;
	}
	
	public void setPort(int port){
		this.port=port;
	}
	
	/**
	 * Offers the report dialog for a JVM error log file, without the exit prompt that follows in
	 * handleError. Returns true when the report was sent or cancelled. Returns false when a dialog
	 * is already showing, the result is neither 0 nor 1, or encoding fails.
	 */
	public boolean handleJVMError(File errorLogPath)
	{
		Frame beforeFr=null;
		Frame[] frames=Frame.getFrames();
		// The owner is the last visible frame in Frame.getFrames order. It stays null when no
		// frame is visible.
		for(int i=0;i<frames.length;i++)
		{
			if(frames[i].isVisible())
			{
				beforeFr=frames[i];
			}
		}
		
		if(reportDlg!=null&&reportDlg.isVisible())
		{
			return false;
		}
		reportDlg=new ErrorReportDialog(beforeFr);
		reportDlg.setJVMError(errorLogPath);
		reportDlg.setVisible(true);
		try{
			// modal result 0: send the report, 1: sending cancelled
			if(reportDlg.getModalResult()==0)
			{
				userComments=reportDlg.getUserComments();
				userEmail=reportDlg.getUserEmail();
				sendHTTPPost();
				return true;
			}
			else if(reportDlg.getModalResult()==1)
			{
				return true;
			}
		}catch(UnsupportedEncodingException ex)
		{
			Logger.getLogger(getClass()).debug("",ex);
		}
		return false;
	}
	
	protected void handleError(LoggingEvent eventToHandle){
		try{
			Frame beforeFr=null;
			Frame[] frames=Frame.getFrames();
			for(int i=0;i<frames.length;i++){
				if(frames[i].isVisible()){
					beforeFr=frames[i];
				}
			}

			if(reportDlg!=null&&reportDlg.isVisible())
				return;

			reportDlg=new ErrorReportDialog(beforeFr);
			reportDlg.setEvent(eventToHandle);
			
			// The owner frame is minimised so the dialog stands out. If it is an Editor, its
			// instances handler is marked stopped.
			if(beforeFr!=null){
				beforeFr.setExtendedState(Frame.ICONIFIED);
				if (beforeFr instanceof Editor)
					((Editor)beforeFr).getInstancesHandler().setStopped(true);
			}
			
			reportDlg.setVisible(true);
			int result=-1;

			if(reportDlg.getModalResult()==0){
				userComments=reportDlg.getUserComments();
				userEmail=reportDlg.getUserEmail();
				
				sendHTTPPost();
			}

			String exitMesg=LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.ExitRequest");
			String title=LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.Title");
			String exitShellbeaks=LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.Exit");
			String exitRestart=MessageFormat.format(LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.ExitRestart"),"&");
			String exportAndExitStr=MessageFormat.format(LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.ExportExit"),"&");
			char exitKey=LocaleBundle.loadHotKey("sb.util.logger.ErrorReportDialog.Exit");
			char autoExitKey=LocaleBundle.loadHotKey("sb.util.logger.ErrorReportDialog.ExitRestart");
			char exportAndExitKey=LocaleBundle.loadHotKey("sb.util.logger.ErrorReportDialog.ExportExit");
			// buttons: yes = exit, no = export and exit, cancel = exit and restart
			UIManager.put("OptionPane.yesButtonText", exitShellbeaks);
			// UIManager.put changes the defaults for every option pane created afterwards in the
			// application. A mnemonic is stored as its decimal key code, so 'E' becomes "69".
			UIManager.put("OptionPane.yesButtonMnemonic", String.valueOf((int)exitKey));
			UIManager.put("OptionPane.noButtonText", exportAndExitStr);
			UIManager.put("OptionPane.noButtonMnemonic", String.valueOf((int)exportAndExitKey));
			UIManager.put("OptionPane.cancelButtonText", exitRestart);
			UIManager.put("OptionPane.cancelButtonMnemonic", String.valueOf((int)autoExitKey));

			// no restart option when out of memory
			boolean OOMError=eventToHandle.getThrowableInformation()!=null && eventToHandle.getThrowableInformation().getThrowable() instanceof OutOfMemoryError;
			// YES_NO_OPTION leaves out the cancel button, which is the one mapped to restart.
			int options=OOMError?JOptionPane.YES_NO_OPTION:JOptionPane.YES_NO_CANCEL_OPTION;

			JOptionPane optionPane = new JOptionPane(exitMesg, JOptionPane.WARNING_MESSAGE, options, null, null, null);
			JDialog dialog = optionPane.createDialog(beforeFr,title);

			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// Centres the dialog on the screen. For example, a 1920-pixel-wide screen and a
			// 400-pixel-wide dialog give x = 760.
			int x = (dim.width - dialog.getWidth())/2;
			int y = (dim.height - dialog.getHeight())/2;
			dialog.setLocation(x,y);

			dialog.setVisible(true);

			// Closing the window leaves a non-Integer or null value, which becomes -1. That case
			// falls into the last branch, so the application closes the DAO layer and exits with
			// status 1.
			Object resValue=optionPane.getValue();
			if(resValue==null)
				result=-1;
			else if(resValue instanceof Integer)
				result=((Integer)resValue).intValue(); 
			else
				result=-1;

			if (result==JOptionPane.NO_OPTION)
			{
					// Gathers the open books from every Editor frame so the export covers all
					// windows, not only the owner frame.
					frames=Frame.getFrames();
					ArrayList<Selnovik> allBooks=new ArrayList<Selnovik>();
					for(Frame currFrame:frames){
						if(currFrame instanceof Editor){
							allBooks.addAll(((Editor)currFrame).getOpenBooks().values());
						}

				}
					exportAndExit(allBooks);
			}
			else if (result==JOptionPane.CANCEL_OPTION)
			{
				Restarter.restart();
			}
			else{
				DaoManager.close();
				System.exit(1);
			}
		}catch(Exception ex){
			LogLog.error("Unable to send report to the service",ex);
		}
	}
	
	/**
	 * Each field is URL-encoded as UTF-8 and joined as name=value pairs with '&'. For example, a
	 * comment "a b&c" is sent as message=a+b%26c.
	 */
	protected void sendHTTPPost() throws UnsupportedEncodingException
	{
		StringBuffer content = new StringBuffer();
		
		content.append("email=").append(URLEncoder.encode(reportDlg.getUserEmail(), "UTF-8"));
		content.append("&name=").append(URLEncoder.encode(reportDlg.getUserName(), "UTF-8"));
		content.append("&message=").append(URLEncoder.encode(reportDlg.getUserComments(), "UTF-8"));
		content.append("&trace=").append(URLEncoder.encode(reportDlg.getErrorStackTrace(), "UTF-8"));
		content.append("&count=").append(URLEncoder.encode(Integer.toString(ErrorReportDialog.getErrorCounter()), "UTF-8"));
		content.append("&version=").append(URLEncoder.encode("2.1", "UTF-8"));
		content.append("&revision=").append(URLEncoder.encode(RevisionHandler.getRevision(), "UTF-8"));
		content.append("&os=").append(URLEncoder.encode(System.getProperty("os.name"), "UTF-8"));
		
		// Any IOException from connecting, writing or reading the response goes to handleOffline,
		// so the report is saved locally instead.
		try{
			connect();
			out.write(content.toString());
			out.flush();
			handleResponse();
			
		}catch(IOException ex){
			handleOffline();
		}finally{
			// Closing and nulling both streams matters because connect only opens a new connection
			// when out is null. Without this, a later report would write to a closed stream.
			try{
				if (in!=null)
				{
					in.close();
					in=null;
				}
				if (out!=null)
				{
					out.close();
					out=null;
				}
				
			}catch(IOException ex){
				LogLog.error("Error during closing connection",ex);
			}
		}
	}
	
	/**
	 * Reads the whole response body. A body containing "<html>" counts as a failure: the report is
	 * saved offline, and the raw page is written to response.html in the working directory.
	 */
	protected void handleResponse() throws IOException{
		in=new BufferedReader(new InputStreamReader(connection.getInputStream()));
		
		StringBuffer buffer=new StringBuffer();
		String line=in.readLine();
		while(line!=null){
			buffer.append(line).append('\n');
			line=in.readLine();
		}
		
		if(buffer.indexOf("<html>")>-1){
			handleOffline();
			FileWriter errorFile=null;
			try{
				errorFile=new FileWriter("response.html");
				errorFile.write(buffer.toString());
			}finally{
				try{
					if(errorFile!=null)
						errorFile.close();
				}catch(IOException ex){
					// These messages go to the root logger at INFO. This appender only acts on
					// ERROR, so they cannot trigger another report.
					Logger.getRootLogger().info(ex);
				}
			}
			
			Logger.getRootLogger().info("Error is not sent, see 'response.html' for details");
		}else
			Logger.getRootLogger().info(buffer.toString());
		
	}
	
	/**
	 * Called by log4j when the appender is shut down. The fields are not nulled here.
	 */
	public void close(){
		try{		
			if(connection!=null)
				connection.disconnect();
			
			if(out!=null)
				out.close();
			
			if(in!=null)
				in.close();
			
		}catch(IOException ex){
			LogLog.error("Error closing the connection",ex);
		}		
	}
	
	/**
	 * Make sure the Buffered writer is open for writing
	 * @throws IOException
	 */
	protected void connect() throws IOException{
		// Opens a connection only when no writer exists. On HttpURLConnection, setDoOutput(true)
		// makes the request a POST.
		if(out==null){
			connection=(HttpURLConnection)address.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.connect();
			out=new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
		}
	}
	
	protected void handleOffline(){
		LogLog.debug("Unable to connect to server "+address.toExternalForm());
		
		// Colons in the timestamp are replaced with dashes so the file name is valid on Windows.
		// For example, 12:30:05 becomes 12-30-05.
		String date=SelnovikConstants.ISO8601TZ.format(new Date()).replaceAll(":","-");
		String fileName="ErrorReport_"+date+".txt";
		FileWriter writer=null;
		try{
			File desctop=new File(System.getProperty("user.home")+File.separator+"Desktop");
			// Creates the Desktop folder if it does not exist, so the report file can still be
			// written.
			if(!desctop.exists())
				desctop.mkdirs();
			
			File errorFile=new File(desctop,fileName);
			writer=new FileWriter(errorFile);
			writer.write(reportDlg.getUserComments());
			writer.write("\n");
			writer.write(reportDlg.getErrorStackTrace());
			writer.close();			

			JOptionPane.showMessageDialog(null,"<html>Unable to send error report due some troubles with internet connection or server.<br>You can find your error report in "+errorFile.getName()+" file on desktop<br>and send it via e-mail to <b>support@vendor.example</b></html>");
		}catch(IOException ex){
			LogLog.debug("Unable to write to error file ",ex);
		}finally{
			if(writer!=null)
				try{
					writer.close();
				}catch(IOException ex){
					LogLog.debug("Unable to write to error file ",ex);
				}
		}
	}
	
	/**
	 * Exits at once when there is nothing to export or the file chooser is cancelled. Otherwise,
	 * the export task exits the application when it finishes.
	 */
	private void exportAndExit(Collection<Selnovik> shellbooks) {

		if(shellbooks.isEmpty())
			System.exit(1);
		else{
			String defaultTitle=ExportFileUI.getDefaultFileTitleFromBooks(shellbooks);
			File outputFile=ExportFileUI.displayFileChooser(defaultTitle,reportDlg);

			if(outputFile!=null)
				new ExportAndExitTask(outputFile,shellbooks,new ProgressIndicator(reportDlg)).start();
			else
				System.exit(1);
		}
	}

	/**
	 * An export task that stamps each book with the active user before exporting, then ends the
	 * application.
	 */
	private static class ExportAndExitTask extends ExportBooksTask{
		ExportAndExitTask(File f,Collection<Selnovik> shellbooks,ProgressIndicator indicator){
			super(f,shellbooks,indicator,shellbooks);
		}

		@Override
		protected Object doTask(){
			for(Selnovik selnovik:shellbooks)
				selnovik.stamp(UserManager.getActiveUser());

			return super.doTask();
		}

		/**
		 * Exits with status 1 once the export is finished, whatever its result.
		 */
		public void finished(){
			System.exit(1);
		}
	}
}

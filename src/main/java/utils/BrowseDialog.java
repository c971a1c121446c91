/*
 * Lets a user pick a folder or file on an SFTP server through a Commons VFS file chooser, then
 * shows the chosen remote path in a text field. The constructors store the host and credentials
 * and call createGUI, which resolves the start folder from a URI built by createConnectionString
 * and options from createDefaultOptions, then lays out an open button and the field. Clicking the
 * button runs OpenAction, which calls getSelectedPath to show the chooser modally and return the
 * picked path. getHomeDir uses its own JSch session, opened by getConnection on port 22, to run
 * pwd remotely and return the output.
 */
package utils;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.UIManager;

import com.googlecode.vfsjfilechooser2.VFSJFileChooser;
import com.googlecode.vfsjfilechooser2.accessories.DefaultAccessoriesPanel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.UserAuthenticator;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.log4j.Logger;

import validators.UserCredential;

public final class BrowseDialog extends JFrame implements Runnable 
{   
 
  static final org.apache.log4j.Logger logger = Logger.getLogger( ObjectListParser.class);
  private String hostName ;
  private String userName ;
  private String userPassword ;
  /**
   * Folder the chooser starts in; each constructor sets it to "/".
   */
  private String remoteDir = "/";
    
  private VFSJFileChooser fileChooser;
  private JTextField filenameTextField;
  private JButton openButton ;
  private String buttonText;
  
  private FileSystemManager fsManager = null;
  private FileSystemOptions opts = null;
  /**
   * Resolved start folder; it stays null, like fileChooser and the widgets, when createGUI catches
   * a FileSystemException.
   */
  private FileObject sftpFile;
  
  public BrowseDialog() 
  {
    super("Choose Folder");
    hostName = "sftp-host.example";
    userName = "demo_user";
    userPassword = "YOUR_PASSWORD"; 
    remoteDir = "/";
    // Closing this frame ends the whole JVM, not just the window.
    setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE) ;  
    createGUI();    
  }
  
  public BrowseDialog( String hostName, String userName,  String userPassword ) 
  {
    super("Choose Folder");
    this.hostName = hostName;
    this.userName = userName;
    this.userPassword = userPassword;
    remoteDir = "/";
    setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE) ;     
    createGUI();    
  }
  
  private void createGUI() 
  {
    try 
    {
      logger.error("Trace 1");
      fsManager = VFS.getManager();
      UserAuthenticator auth = new StaticUserAuthenticator(null, userName, userPassword);
      this.opts = createDefaultOptions();
   
      // The resolve uses the URI carrying host, user name, password and remoteDir, together with
      // the options built just above; a failure here skips everything after it and is only logged.
      sftpFile = fsManager.resolveFile(createConnectionString(hostName, userName, userPassword, remoteDir), opts);
      DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(this.opts, auth);
      fileChooser = new VFSJFileChooser();
      // The chooser's folder list compares its folder as a java.io.File: an sftp folder gives its path
      fileChooser.setFileObjectConverter(folder -> new File(folder.getName().getPath()));
      fileChooser.setCurrentDirectoryObject(sftpFile);
      fileChooser.setAccessory(new DefaultAccessoriesPanel(fileChooser));
      fileChooser.setFileHidingEnabled(false);
      fileChooser.setMultiSelectionEnabled(false);
      fileChooser.setFileSelectionMode(VFSJFileChooser.SELECTION_MODE.FILES_AND_DIRECTORIES);
      filenameTextField = new JTextField(40);
      // The label is the look and feel's text for opening a directory; UIManager returns null when
      // the current look and feel has no such key.
      buttonText = UIManager.getString("FileChooser.directoryOpenButtonText");
      openButton = new JButton(new OpenAction(buttonText));
      getContentPane().add(openButton, BorderLayout.WEST);
      getContentPane().add(filenameTextField, BorderLayout.CENTER);
      // Sizes the frame to fit the button and the text field; it is never reached if an earlier
      // step throws.
      pack();
    }
    catch(FileSystemException ex) 
    {
      logger.error("Error "+ex);
    }
  }
  
  public String  createConnectionString(String hostName, String username, String  password, String remoteFilePath) 
  {    
    String connectionString = "";
    URI uri = null;
    try {
      String userInfo = username + ":" + password;
      uri = new URI("sftp", userInfo, hostName, -1, remoteFilePath, null, null);
      connectionString = uri.toString();
    } catch (URISyntaxException e) {
    }
 
    return connectionString;
  }    
  
  /**
   * Each call returns a new option set with strict host key checking on, so the server's host key
   * must already be known to JSch or the connection is refused.
   */
  public  FileSystemOptions createDefaultOptions() throws FileSystemException 
  {
    FileSystemOptions opts = new FileSystemOptions();
        // Root is "/", not the user's home dir.
        SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(opts, "yes");
        SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(opts, false);
        SftpFileSystemConfigBuilder.getInstance().setTimeout(opts, 10000);
        return opts;
  }
  
  /**
   * Runs on the event thread when main posts it through EventQueue.invokeLater; a top-level frame
   * has no owner, so it is centred on screen.
   */
  public void run() 
  {
    setLocationRelativeTo(getOwner());
    setVisible(true);
    toFront();
  }
  
  /**
   * Backs the open button: it blocks on the modal chooser, then writes the result to the text
   * field, "" when the user cancels.
   */
  private class OpenAction extends AbstractAction 
  {
    public OpenAction(String name) 
    {
      super(name);
    }
    public void actionPerformed(ActionEvent actionEvent) 
    {
        String selectedPath =  getSelectedPath();
        filenameTextField.setText(selectedPath);
        logger.error("ssss");
    }
  }  
  
  /**
   * Shows the chooser modal over this frame and waits; only APPROVE yields a path, any other
   * answer returns "". It uses fileChooser directly, so createGUI must have succeeded.
   */
  public String getSelectedPath() 
  {
    String selectedPath ="";
    VFSJFileChooser.RETURN_TYPE answer = fileChooser.showOpenDialog(BrowseDialog.this);
    if (answer == VFSJFileChooser.RETURN_TYPE.APPROVE) 
    {
      FileObject aFileObject = fileChooser.getSelectedFileObject();
      String absolutePath = aFileObject.getName().getFriendlyURI();
      logger.error("absolutePath:"+absolutePath);
        
      String  homeDir = "" ;
      
      logger.error("replaceStr:"+createConnectionString(hostName, userName, "****", ""));
      // The file name's path is the remote path, decoded, without the sftp connection prefix
      selectedPath = aFileObject.getName().getPath();
      logger.error("selectedPath:"+selectedPath);
      // homeDir is "" here, so the path is returned unchanged, e.g. "/data/in" stays "/data/in".
      selectedPath  = homeDir +selectedPath;
      logger.error("selectedPath:"+selectedPath);
    }
    return selectedPath;
  }
  
  /**
   * Opens a JSch session on port 22 with a UserCredential built from the password as its UserInfo;
   * connect blocks until the session is up or throws. Any failure is logged and rethrown, so the
   * caller gets a connected session or an exception.
   */
  public Session getConnection( String host,  String user, String password )  throws Exception
  {
    Session session = null;
     try
    {
      JSch  jsch=new JSch();  
      session=jsch.getSession(user, host, 22);
      UserCredential ui = new UserCredential(password);
      session.setUserInfo(ui);
      session.connect();    
      return session;
    }
    catch(Exception e) 
    { 
      logger.error(e);   
      throw e;
    }   
  }
  /**
   * Disconnects the given session; a null session or any failure is logged and rethrown.
   */
  public void closeConnection( Session session ) throws Exception
  {
    try
    {
      session.disconnect();  
    }
    catch(Exception e) 
    { 
      logger.error(e);   
      throw e;
    }   
  }
  
  /**
   * Runs pwd through an exec channel on a new session and joins all output lines with no
   * separator, so a one-line reply "/home/demo_user" comes back as is. Any failure is logged and
   * the method returns what was read so far, "" when nothing was.
   */
  public String getHomeDir(  )
  {

    String  homeDir = "" ;  
    String command = "pwd";
    Session session = null;
    Channel channel = null;
    try
    {
      logger.error("command="+ command);
      session = getConnection( hostName, userName, userPassword);
      channel=session.openChannel("exec");
      ((ChannelExec)channel).setCommand(command);
      // The remote command gets no input.
      channel.setInputStream(null);
      ((ChannelExec)channel).setErrStream(System.err);
      // The output stream is taken before connect, so no output from the command is lost.
      InputStream in = channel.getInputStream();   

      InputStreamReader isr = new InputStreamReader(in);
      BufferedReader br = new BufferedReader(isr);
      channel.connect();        
      String line;
      // readLine returns null once the remote command closes its output.
      while ((line = br.readLine()) != null) 
      {
        homeDir += line;
        logger.error("homeDir:"+homeDir);
      }
      try
      {      
        // Short pause before closing the channel; an interrupted sleep is ignored.
        Thread.sleep(100);
      } 
      catch(Exception ee){}
      channel.disconnect();  
      closeConnection( session);
      
    } 
    catch( Exception e )
    {
       logger.error("Error while getHomeDir: \n"+ e);
    }
    finally
    {
      // Already done when nothing failed; else the channel and the session are let go here
      if( channel != null ) channel.disconnect();
      if( session != null ) session.disconnect();
    }
    
    return homeDir;
  }  
  
  public static void main(String[] args) throws Exception
  { 
    // The frame is built on the calling thread; only run, which shows it, is posted to the event
    // thread.
    EventQueue.invokeLater(new BrowseDialog());
  }  
}

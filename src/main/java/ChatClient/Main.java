package ChatClient;

import chat.ChatMessage2;
import chat.ChatMessage3;
import chat.ChatUser;
import chat.F;
import chat.KeyValue;
import chat.OnlineUser;
import chat.OnlineUser2;
import chat.Patient;
import chat.Patient2;

import com.melloware.jintellitype.HotkeyListener;
import com.melloware.jintellitype.JIntellitype;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import screen.ScreenCapture;

public class Main extends JFrame {

public static boolean sl=true;
public static PrintStream logwri;

static String passEnc ;
static File filen;
boolean cEEG=true;
static double app_version = 15.2;


public int login_id=0;


	public static int pid_p = 0;
	public static String username_p="",pname_p="",session_p="";
       
 public int chat_upate_remind=0;
 public int enablem=0;
   public int vs=0;
     public int updateRemind() {
        int rem = 0;
        try {
            String ret = chatUtils.readURL("update_remind.jsp?web_id=" + user.getWebID());
              System.out.println(ret);
                JSONObject obj = new JSONObject(ret);
                chat_upate_remind=obj.getInt("r");
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rem;
    }
    
    public void sendConnectedMessage(ChatBox box){
         if (box.sentConnected) return;
        try {
            // only readers and doctors send the connected message
            if (!user.getName().trim().startsWith("Dr.") &&  !user.getCategory().toLowerCase().contains("reader")   ) {
                System.out.println("ChatClient.Main.sendConnectedMessage()" +user.getName().trim());
                System.out.println("ChatClient.Main.sendConnectedMessage()" + user.getCategory().toLowerCase().trim());
                return ;
            }
            String ret = chatUtils.readURL("con_message.jsp?web_id=" + user.getWebID()+"&l="+login_id+"&id="+box.id+"&code="+box.tech_code);
              System.out.println(ret);
                JSONObject obj = new JSONObject(ret);
                int s=obj.getInt("s");
                if (s==1){
                    String m=obj.getString("m");
                   box.sentConnected=true; 
                   box.postchat(m);
                    System.out.println("ChatClient.Main.sendConnectedMessage()" + m);
                
                }
           
        } catch (Exception e) {
            e.printStackTrace();
        }
    
    }
        boolean multiblechat=true;
	boolean allow_events=false;
        boolean allow_metrics=false;
        boolean show_ignore=false;
         public int  multichat() {
        int rem = 0;
        try {
            String ret = chatUtils.readURL("multichat2.jsp?web_id=" + user.getWebID());
              System.out.println(ret);
                JSONObject obj = new JSONObject(ret);
                multiblechat=(obj.getInt("r")==1);
                allow_events=(obj.getInt("e")==1);
                enablem=obj.getInt("enablem");
                vs=obj.getInt("vs");
                allow_metrics=(obj.getInt("me")==1);
                show_ignore=(obj.getInt("ignore")==1);
          
        } catch (Exception e) {
            multiblechat=false;
            e.printStackTrace();
        }
        return rem;
    }
    	public void sendAction(final int pid,final int action ){

            es2.submit(new Runnable() {
                public void run() {
                    try {

                        chatUtils.readURL("log_action.jsp?web_id=" + user.getWebID()+"&v="+app_version+"&pid="+pid+"&action="+action+"&pass="+URLEncoder.encode(passEnc));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
   }
		public boolean enableArchiver(int id){
			if (user.getCategory().equalsIgnoreCase("Reader")) return false; 
			String res= chatUtils.readURL("getsessiontype.jsp?myid="+this.user.getWebID()+"&id="+id);
			try{

                            JSONObject obj = new JSONObject(res);
                            int type=obj.getInt("type");
                            System.out.println("session type: "+type);
                            if (type==2) return true;
                            else if (type==1) return false; 
                            else return true;

			}catch(Exception e){
                          // retry once
                          res= chatUtils.readURL("getsessiontype.jsp?myid="+this.user.getWebID()+"&id="+id);
                          try{
                           JSONObject obj = new JSONObject(res);
                            int type=obj.getInt("type");
                            if (type==2) return true;
                            else if (type==1) return false; 
                            else return true;
                          
                          }catch(Exception e2){
                          e2.printStackTrace();}
                        
                        }
			return true;
	}
           		public  boolean enableArchiverR(int id){
			if (user.getCategory().equalsIgnoreCase("Reader")) return false; 
			String res= chatUtils.readURL("getsessiontype2.jsp?myid="+this.user.getWebID()+"&id="+id);
			try{

                            JSONObject obj = new JSONObject(res);
                            int type=obj.getInt("type");
                            System.out.println("session type: "+type);
                            if (type==2) return true;
                            else if (type==1) return false; 
                            else return true;

			}catch(Exception e){
                          // retry once
                          res= chatUtils.readURL("getsessiontype2.jsp?myid="+this.user.getWebID()+"&id="+id);
                          try{
                           JSONObject obj = new JSONObject(res);
                            int type=obj.getInt("type");
                            if (type==2) return true;  
                            else if (type==1) return false; 
                            else return true;
                          
                          }catch(Exception e2){
                          e2.printStackTrace();}
                        
                        }
			return true;
	}


	public PatInfoNew getPat(int pid,String code){

		PatInfoNew info=new PatInfoNew();
		String res= chatUtils.readURL("encrypt/getpatinfo.jsp?id="+user.getWebID()+"&pid="+pid+"&pass="+URLEncoder.encode(passEnc)+"&code="+URLEncoder.encode(code));
		System.out.println(res);
		try{

                    JSONObject obj = new JSONObject(res);
                    info.name=obj.getString("name");
                    info.proc=obj.getString("proc");
                    info.surgeon=obj.getString("surgeon");
                    info.hospital=obj.getString("hospital");
                    info.control=obj.getBoolean("control");


		}catch(Exception e){
                e.printStackTrace();
                }

		return info;
	}
	public void  exitUC(Main caller,String message) throws HeadlessException {
            try{
            scheduler.shutdownNow();
            timer2.shutdownNow();
            timer3.shutdownNow();
            timer4.shutdownNow();
            for (ChatBox box : boxes) {
                box.setVisible(false);
                box.cancellTimers();
            }
            }catch(Exception e){e.printStackTrace();}
            

            JOptionPane.showMessageDialog(caller, message, "MedWatch Login", JOptionPane.ERROR_MESSAGE);
            exitChat();
            
        }
	   public void  exitChat() {
                
                System.out.println(now()+" chat termiated normally");
                   try{
                        es2.shutdown();
                        tray.remove(trayIcon);
                            
                    }catch(Exception h){}
            System.exit(0);
        }
	    public boolean  setVersion(int web_id){
            try {

                URLConnection con = chatUtils.getServletConnection("Version");

                OutputStream outstream = con.getOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(outstream);
                oos.writeDouble(app_version);
                oos.writeInt(web_id);
                oos.flush();
                oos.close();
                outstream.close();
                InputStream in = con.getInputStream();
                ObjectInputStream ois = new ObjectInputStream(in);
                boolean newer = ois.readBoolean();
                if (newer) {
                    double ver = ois.readDouble();
                    ois.close();
                    in.close();
                    String[] buttons = { "OK", "Remind Me Later" };
                    int r = JOptionPane.showOptionDialog(this, "<html>There is a new version of "+ app_name+ " V"+ver+" .<br/>Hit \"OK\" to start your download now or \"Remind Me Later\" to be reminded the next time you log in.</html>","New "+ app_name+" Version", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, buttons,buttons[0]);
                    if (r==JOptionPane.OK_OPTION){
                        browse(u.getDomain()+"/chat");
                    }


                } else {
                    ois.close();
                    in.close();
                }

            } catch (Exception ex) {
                ex.printStackTrace(logwri);
            }
            return false;
        }
	ArrayList<Integer> ignore =new ArrayList<Integer>();
        
        static Main main;
    
        
        boolean isIgnored(int id){
         for (int i : ignore) {
             if (id==i) return true;
            
         } 
        return false;     
        }
        
       
    public static String getNewAuthCode() {
        String code = null;
        try {
            URLConnection con = chatUtils.getServletConnection("GetAuthCode");

            OutputStream outstream = con.getOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outstream);
            oos.writeInt(user.getWebID());
            oos.writeObject(passEnc);
            oos.flush();
            oos.close();
            outstream.close();
            InputStream in = con.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(in);
            code = (String) ois.readObject();
            ois.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace(logwri);
        }
        return code;
    }
	static ChatUtils chatUtils= new ChatUtils();
	public static String pass = "";
	public static String userid = "";
	public static int countDown=10;
	public static String jmeuser="";
	public static String jmepass="";
	public static int rb_x=50;
	public static int rb_y=50;
        public static boolean single=false;
        JButton login = new JButton("Log In");
        JTextField username = new JTextField("");
        JPasswordField password = new JPasswordField("");
        JLabel lbl_user = new JLabel("User Name");
        JLabel lbl_password = new JLabel("Password");
        JLabel lbl_title = new JLabel();
        JPanel panel1 = new JPanel();
        JPanel panel2 = new JPanel();
        JPanel loginpanel = new JPanel();
        ChatUtils u=new ChatUtils();
        JList friendlist = new JList(){
        @Override
        public String getToolTipText(MouseEvent e) {
        int index = locationToIndex(e.getPoint());
        if (-1 < index) {
                OnlineUser item = (OnlineUser)getModel().getElementAt(index);
                String phone=item.getCellphone();
                String cell = phone;
                // the phone field may hold several numbers separated by '#'
                if (phone!=null && phone.indexOf("#")>0)
                cell=phone.split("#")[0];
                return cell;
        }
        return null;
    }
        };
        
        public static ChatUser user;
        JLabel label = new JLabel("    ");
        long lastid,lastid_r;
        int ch = 0;
        public Vector canned_text;
        static SystemTray tray;
	public static TrayIcon trayIcon = null;
	static PopupMenu popup = null;
	MenuItem defaultItem = new MenuItem("Exit");
        MenuItem soundItem = new MenuItem("Settings");
        MenuItem remoteItem = new MenuItem("Remote Control");
        MenuItem testmic = new MenuItem("Test Microphone");
        SoundSetting soundSetting = new SoundSetting(this, false);
        ArrayList<Patient2> patient;
        JLabel lbl_logo = new JLabel();
        SpellDictionary sd;
        Container c;
        JLabel version;
        long last_rec_time;
        public SaveTechScren saveTechScren=new SaveTechScren(this,true);
        JPanel header;
        static String app_name="MedWatch Chat";
	boolean pronerve=false;
        	public String getPropertity(File file, String name) {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {

			prop.load(in);

			return prop.getProperty(name, "");
		} catch (Exception io) {
			io.printStackTrace();

		}
                        return "";


	}
        public Main() {

			pronerve=
            (Main.chatUtils.urlStr!=null&&Main.chatUtils.urlStr.contains("pronerve"));
        if ((pronerve)) app_name="CareAlly Chat";
        File file = new File("uslogin.properties");
	if ((Main.chatUtils.urlStr!=null&&Main.chatUtils.urlStr.contains("localhost"))){
			password.setText("YOUR_PASSWORD");
			username.setText("tester@medwatch.example"	);
		}

			else if (file.exists()){
			password.setText(getPropertity(file, "password"));
			username.setText(getPropertity(file, "username"));

			}
                        else System.out.println(file.getAbsolutePath());

		c = getContentPane();
                fr.setMainCaller(this);
		setSize(280, 370);
		c.setLayout(new BorderLayout());

		GridLayout l = new GridLayout(8, 3);
		header=new JPanel(new BorderLayout());
		if ((u.urlStr!=null&&u.urlStr.contains("test"))){
				lbl_logo.setText("Vantage Test Site");
				lbl_logo.setForeground(Color.red);
				lbl_logo.setFont(new Font("Tahoma", Font.BOLD, 16));
				try{
				this.setBackground(Color.getHSBColor(184, 14, 97));
				}catch(Exception ry){
                                }
			}
            else	if (pronerve){
                	lbl_logo.setIcon(new ImageIcon(this.getClass().getResource("pronervelogo.png")));
                        try{
				this.setBackground(Color.getHSBColor(184, 14, 97));
				}catch(Exception ry){
                                }
            
		}
		  else if (eegcontrollog)
			lbl_logo.setIcon(new ImageIcon(this.getClass().getResource("USMONlControllog.png")));
		   else lbl_logo.setIcon(new ImageIcon(this.getClass().getResource("USMONlChat_cmyk.png")));
		lbl_logo.setHorizontalAlignment(SwingConstants.CENTER);
		lbl_logo.setVerticalAlignment(SwingConstants.CENTER);

                panel1.setSize(220, 230);
                panel1.setPreferredSize(new Dimension(220, 230));
		panel1.setLayout(l);

                panel1.add(lbl_user);
		panel1.add(username);
		panel1.add(lbl_password);
		panel1.add(password);
		panel1.add(new JLabel(" "));

		login.setSize(50, 30);
		login.setPreferredSize(new Dimension(50, 30));
		login.setMaximumSize(new Dimension(50, 30));

		JPanel pt = new JPanel(new GridLayout(1, 1));
		pt.add(new JLabel(""));
		pt.add(login);
		pt.add(new JLabel(""));

		panel1.add(pt);
		username.setSize(120, 25);
		loginpanel.add(panel1);
		loginpanel.setBorder(new CompoundBorder());
		
		header.add(new JLabel("  "), BorderLayout.NORTH);
		header.add(lbl_logo, BorderLayout.CENTER);
		header.add(new JLabel("  "), BorderLayout.SOUTH);
		c.add(header, BorderLayout.NORTH);
		c.add(loginpanel, BorderLayout.CENTER);
                version = new JLabel(app_name+" V " + app_version) {
			@Override
			public Dimension getMaximumSize() {
				return new Dimension(300, 20);
			}
                };
                version.setHorizontalTextPosition(JLabel.CENTER);
                version.setHorizontalAlignment(JLabel.CENTER);
                version.setFont(new Font("Serif", Font.PLAIN, 11));
                c.add(version, BorderLayout.SOUTH);
                panel1.setSize(150, 300);
                 setVisible(true);
                main = this;
                setTitle("MedWatch Chat");
		if (eegcontrollog)
			setTitle("MedWatch Control Log");
                
                setIconImage(Toolkit.getDefaultToolkit().createImage(
                        getClass().getResource("logo.png")));
                
                
                
		if (pronerve)
		{
			setTitle("CareAlly Chat");
			setIconImage(Toolkit.getDefaultToolkit().createImage(
                        getClass().getResource("pro_small.png")));
	    }
		if (u.urlStr!=null&&u.urlStr.contains("test")){
                setTitle("Vantage Test Chat");
       setIconImage(Toolkit.getDefaultToolkit().createImage(
                        getClass().getResource("testlogo.png")));
        			
                    }
                c.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentShown(ComponentEvent e) {

                    }
                });

                
                
                login.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                        login();
                    }
                });
                
                password.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        login();
                    }
                });

                
                friendlist.setModel(new DefaultListModel());
		friendlist.setCellRenderer(fr);
                friendlist.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {

                        if (e.getButton() == MouseEvent.BUTTON1) {
                            if (e.getClickCount() >= 2) {

                                startChat();
                            }
                        }
                        if (e.getButton() == MouseEvent.BUTTON3) {
                            friendlist.setSelectedIndex(friendlist.locationToIndex(e.getPoint()));
                            final OnlineUser su = (OnlineUser) friendlist.getSelectedValue();
                            if (su == null) {
                                return;
                            }
                            // context menu for the selected user
                            JPopupMenu popup = new JPopupMenu();
                            JMenuItem menuItem = new JMenuItem("Start Chat");
                            menuItem.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    startChat();
                                }

                            });
                            popup.add(menuItem);
                            JMenuItem menuItem2 = new JMenuItem("Add To Conference");
                            menuItem2.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    addToConference(1,null);
                                }

                            });
                            popup.add(menuItem2);
                                if (log != null && loglist.size() > 0) {
                                    if (su.getStatus() == 1) {
                                        JMenuItem menuItem3 = new JMenuItem("Invite To Patient Log");
                                        menuItem3.addActionListener(new ActionListener() {
                                            @Override
                                            public void actionPerformed(ActionEvent e) {
                                                inviteToPlog();
                                            }
                                        });
                                        popup.add(menuItem3);
                                    }
                                }

                            popup.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                });
                
                if (SystemTray.isSupported()) {
			try{
			tray = SystemTray.getSystemTray();
			Image image = Toolkit.getDefaultToolkit().createImage(this.getClass().getResource("logo.gif"));

			MouseListener mouseListener = new MouseAdapter() {

                            @Override
                            public void mouseClicked(MouseEvent e) {
                                Main.this.setState(Main.NORMAL);
                                Main.this.requestFocus();
                            }
                        };

			ActionListener exitListener = new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {

                                beforeClosing();

                            }
                        };

			popup = new PopupMenu();
			defaultItem.addActionListener(exitListener);
			popup.add(defaultItem);

                    soundItem.addActionListener(new ActionListener(){

                        public void actionPerformed(ActionEvent e) {
                            soundSetting.setVisible(true);
                            soundSetting.setAlwaysOnTop(true);
                            soundSetting.toFront();
                        }
                    });

                    testmic.addActionListener(new ActionListener(){

                        public void actionPerformed(ActionEvent e) {
                            visualize.main(null);
                        }
                    });
		    if ((pronerve)){
			Image image2 = Toolkit.getDefaultToolkit().createImage(this.getClass().getResource("pro_small.png"));
			trayIcon = new TrayIcon(image2, "CareAlly Chat", popup);
		    } else 
			trayIcon = new TrayIcon(image, app_name, popup);
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener(mouseListener);
		    ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				main.requestFocus();
			    }
                        };
			trayIcon.addActionListener(actionListener);
			try {
				tray.add(trayIcon);

			} catch (AWTException ex) {
				ex.printStackTrace(logwri);
			}
			}catch(Exception e2){e2.printStackTrace(logwri);}

		} else {
			logwri.println("no try");
		}
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
             addWindowListener(new WindowAdapter() {
                                public void windowClosing(WindowEvent e) {
                                    beforeClosing();

                                }
                            });
		 try {  // Load/initialize jintellitype
    JIntellitype intellitype = JIntellitype.getInstance();
    // Ctrl+U and Ctrl+F6 both fire hotkey 1
    intellitype.registerHotKey(1,JIntellitype.MOD_CONTROL, KeyEvent.VK_U);
    intellitype.registerHotKey(1,JIntellitype.MOD_CONTROL, KeyEvent.VK_F6);
     logwri.println("JIntellitype loaded");
    intellitype.addHotKeyListener(new HotkeyListener() {
        public void onHotKey(int ikey) {

           if(ikey==1){
           logwri.println("JIntellitype loaded Cnttr+U");
           if (boxes.size()>0 && user!=null) {
                for (ChatBox b : boxes) {
                    if(b.patient>2 ){
                      b.showSaveShotDialog();
                       break;
                    }

                }
 }
           
           }
        }
    });
}
catch (Exception | LinkageError e) {
     e.printStackTrace(logwri);
              logwri.println("## error loading intel");
   }
   if (soundSetting.getDisMode()==1) hideDis=true;
   if (soundSetting.getEventMode()==1) eventSound=true;
   if (soundSetting.getAlwysOnTopMode()==1) ontop=true;    
    sd=initDic();
}

	boolean checkingupdateFriendListNow =false;
                long last_try_upd;
	NotifyMessage nm=new NotifyMessage (this);
        void updateFriendList() {
            try {

                            long before=System.currentTimeMillis();
                            checkingupdateFriendListNow=true;
                            URLConnection con=null;
                            OutputStream outstream=null;
                            try{
                            con = chatUtils.getServletConnection("UsersAllStatusCompress");
                             con.setConnectTimeout(5000);
                            con.setReadTimeout(5000);
                            outstream = con.getOutputStream();
                          
                            logwri.println(now()+"UsersAllStatusCompress = "+(System.currentTimeMillis()-before));
                            }catch(Exception e){
                            logwri.println("fail UsersAllStatusCompress = "+(System.currentTimeMillis()-before));
                                // retry once with a longer timeout
                                try{
                                 con = chatUtils.getServletConnection("UsersAllStatusCompress");
                                  con.setConnectTimeout(40000);
                                con.setReadTimeout(40000);
                                 outstream = con.getOutputStream();
                                 logwri.println("UsersAllStatusCompress2 sucess = "+(System.currentTimeMillis()-before));
                                }catch(Exception e3){
                                logwri.println("UsersAllStatusCompress2 fail = "+(System.currentTimeMillis()-before));
                                e.printStackTrace(logwri);
                                 SwingUtilities.invokeLater(new Runnable() {
                                
                                
                                @Override
                                public void run() {
                                    try{
                                    
                                    label.setIcon(gray);
                                    if (!hideDis) nm.showNotify("<html><body>It appears that you lost connection to "+u.getDomain()+"<br/>Please check your internet connection.</body></html>");
                                            

                                    }catch(Exception e){}
                                   
                                }
                            });
                                 return;
                                }
                            }

                             if (outstream==null) return;
                            ObjectOutputStream oos = new ObjectOutputStream(outstream);
                            oos.writeObject(user.getWebID());
                            oos.close();
                            outstream.close();

                             InputStream inputStream = con.getInputStream();
                            	        GZIPInputStream gz = new  GZIPInputStream(inputStream);

                           
                            ObjectInputStream ois = new ObjectInputStream(gz);
                          // user id -> online flag
                          Hashtable<Integer,Boolean> st = (Hashtable) ois.readObject();
                            inputStream.close();
                           gz.close();
                            ois.close();
                            checkingupdateFriendListNow=false;
                          SwingUtilities.invokeLater(new Runnable() {
                                
                                
                                @Override
                                public void run() {
                                	try{
                                	label.setIcon(green);
									nm.closeIt();
						           

                                	DefaultListModel mo = null;
                                	try{
	                                	mo=(DefaultListModel)friendlist.getModel();
	                                }catch(Exception e){e.printStackTrace(logwri);return;}

                                	if (mo!=null) {
	                                	int index=0;
	                                	Enumeration cc=mo.elements();

	                                	int x=0;
	                                	OnlineUser us;
	                                	 ArrayList<Integer> indexesToremove=new ArrayList<Integer>();
	                                	while (cc.hasMoreElements()) {
	                                		us=(OnlineUser)cc.nextElement();

	                                			if(st.get(us.getId() )!=null &&us.getId()>0 && st.get(us.getId())){
	                                       		  	  us.setStatus(1);
	                                       		  	  x++;
	                                       		  	  
	                                       		 	 } else {
	                                       		  	  us.setStatus(0);	                                       		  	  
	                                       		 	 }
	                                       		 	 if (!chbox.isSelected()){
		                                       		 	 if (us.getStatus()==0 ){
		                                       		 	 	indexesToremove.add(index);
		                                       		 	 } else{
		                                       		 	 	mo.set( index,us);
		                                       		 	 }
	                                       		 	}else mo.set( index,us);
	                                			index++;
	                                		}
                                			// remove from the end so earlier removals do not shift later indexes
                                			for(int k=indexesToremove.size()-1;k>=0;k--){
                                					int ii=indexesToremove.get(k);
                                					try{
                                					if(ii<mo.getSize())
                                					mo.remove(ii);
                                					}catch(Exception e){e.printStackTrace(logwri);}
                                			}
	                                if (user.getWebID() == 41 || user.getWebID() == 912 || user.getWebID() == 3122 || user.getWebID() == 516 || user.getWebID() == 343 || user.getWebID() == 194 || user.getWebID() == 10886 ){	
	                                	num.setText("" + x + "              ");
	                                }	

	                                	}
                                	
                                    }catch(Exception e){
                                    	e.printStackTrace(logwri);
                                    }
                                    
                                }
                            });
                            ArrayList <Integer> onlineOnList =new ArrayList();
                            for(int i=0;i<friList.size();i++){
                            OnlineUser us=friList.get(i);

	                                        	if(st.get(us.getId() )!=null &&us.getId()>0 && st.get(us.getId())){
	                                       		  	  us.setStatus(1);
	                                       		 	 } else {
	                                       		  	  us.setStatus(0);	                                       		  	  
	                                       		 	 }
                                       		 	 friList.set(i, us);

                            	
                            }
int newusers=0;
if (!chbox.isSelected())	{
    Enumeration<Integer> stEnum = st.keys();
                       while(stEnum.hasMoreElements() ){
                       Integer id=stEnum.nextElement();
                      

	              if (st.get(id) ) {
	              if(!onlineOnList.contains(id)){
newusers++;
	              }

                   }
            
		}
                        if (newusers>0) buildList(friList) ;                         
}


	if	(!single){		
		for (ChatBox box : boxes) {
                                if (st.get(box.id) != null &&st.get(box.id)) {
                                    
				if (box.isDisconnected()) {
                                   
                                    box.closeDisconnect();

                                }

                                } else {
                                if (!box.isDisconnected()) {
                                    
                                    box.notifyDisconnect(box);
                                }
                                }

		}}
		else if (singleChatBox!=null ){

			for (ChatUserButton box : singleChatBox.openChats) {
                                if (st.get(box.getId()) != null &&st.get(box.getId())) {
                                	box.online();

                                } else {
                                	box.offline();
                                }

		}}

							validate();
                            repaint();
                            con = null;

                            ois = null;
                            outstream = null;
                            System.gc();
                        } catch (Exception ex) {
							checkingupdateFriendListNow=false;
                            logwri.println("Get users Error :" +ex.getMessage());
                            ex.printStackTrace(logwri);
                        }
			lastSuccessCallUL=System.currentTimeMillis();

                    }

        
            public static boolean hideDis=false;
            public static boolean eventSound=false;
            public static boolean ontop=false;
            
            ArrayList<OnlineUser> friList=new ArrayList<OnlineUser>();
                ArrayList<OnlineUser> friList2=new ArrayList<OnlineUser>();
        void getFriendList() {
            getFriendList(0);
        }
        void getFriendList(final int mode) {

            es2.submit(new Runnable() {
            public void run() {
                try {
                    URLConnection con = chatUtils.getServletConnection("SecUsersAll2Com");

                    OutputStream outstream = con.getOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(outstream);
                    oos.writeInt(user.getWebID());
                    oos.writeObject(pass);
                    oos.writeInt(mode);
                    oos.close();
                    outstream.close();

                    InputStream inputStream = con.getInputStream();
                    GZIPInputStream gz = new  GZIPInputStream(inputStream);
                    ObjectInputStream ois = new ObjectInputStream(gz);
                    friList = (ArrayList<OnlineUser>) ois.readObject();
                    friList2 = new ArrayList<OnlineUser>(friList);

                    inputStream.close();
                    ois.close();
                    gz.close();
                    buildList(friList);
                    con = null;
                    ois = null;
                    outstream = null;
                    gz = null;
                    System.gc();

                } catch (Exception ex) {
                    ex.printStackTrace(logwri);
                }

            }
        });
            
            
            
        }
        USCellRenderer fr=new USCellRenderer();
                long lastScheduled;
        void buildList(final ArrayList<OnlineUser> friList) {

                            SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                
                                final DefaultListModel model = new DefaultListModel();
                                for (OnlineUser o : friList) {
                                    if (chbox.isSelected() )
                                        model.addElement(o);
                                    else {
                                        if (o.getStatus() == 1) {
                                            model.addElement(o);
                                        }
                                    }
                                }
                                friendlist.setModel(model);
                                validate();
                                repaint();
								chbox.setEnabled(true);
                                
                                
                            }
                            });
        }


	        public void updatePatientList(JList plist, boolean onlyassigend) {
	        	
	        	
	        	if (patient!=null){
					    DefaultListModel m = new DefaultListModel();
	                                for (Patient2 p:patient){
						if (onlyassigend&&p.isAssigned())
						m.addElement(p);
                            			else if (!onlyassigend)
							m.addElement(p);
					}

	                                plist.setModel(m);
	                                plist.validate();
	                                plist.repaint();

	        }
	        		
	        
	        	
        }
                ArrayList<Patient2> templist=new ArrayList<Patient2>();
                public void updatePatientList(final JList plist,  final int mode,ChatBox box) {

        try {

        	 String extra="";
          
            if (box !=null) extra=extra+"&wid="+box.id+"&wname="+URLEncoder.encode(box.name);
                String res="";
                if (eegcontrollog)
                 res= chatUtils.readURL("encrypt/getpatlist_r.jsp?mode=" + mode + "&id=" + user.getWebID()+"&pass="+URLEncoder.encode(passEnc)+""+extra);
             else
              res= (passEnc!=null)?chatUtils.readURL("encrypt/getpatlist.jsp?mode=" + mode + "&id=" + user.getWebID()+"&pass="+URLEncoder.encode(passEnc)+""+extra):""; 
           
             if (res ==null) return;
             if (res.isEmpty()) return;
                templist.clear();
                JSONArray ar =new JSONArray(res);

                if (ar.length()>0){

                        for (int x=0;x<ar.length();x++){
                        	JSONObject o=ar.getJSONObject(x);
                        	Patient2 m=new Patient2() ;
                                // control log lists show the extra text instead of the name
                                if (eegcontrollog) m=new Patient2(){
                                    @Override
                                    public String toString() {
                                        return this.getExtra();
                                    }
                                
                                };
                                m.setId(o.getInt("p"));
                                m.setName(o.getString("n"));
                                m.setArchiverInterval(o.getInt("a"));
                                m.setScreenShare(o.getBoolean("s"));
                                m.setExtra(o.getString("e"));
                                m.setAssigned( o.getBoolean("assigned"));
                                 m.setTime(o.getString("t"));
                                  m.warning=o.getString("w");
								 m.minIdle=o.has("mi")?o.getInt("mi"):1000;
                                templist.add(m);
                        }

                }
                if (templist==null){
                    return;

                }
                patient=templist;

	        DefaultListModel m = new DefaultListModel();
	                                for (Patient2 p:patient){

																		m.addElement(p);


	                                }
	         SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                               
	         						plist.setModel(m);
	        	             		plist.validate();
	        	             		plist.repaint(); 
                            }
                        });

                            logwri.println("Model Updated "+ m+" "+patient);

		System.gc();
               	}catch(Exception ex){
               		ex.printStackTrace(logwri);
               	}
        }

        public void updateMyTechList(final JList plist,   final int mode) {
             try {
                String res="";
              res= (passEnc!=null)?chatUtils.readURL("encrypt/getmytechlist.jsp?mode=" + mode + "&id=" + user.getWebID()+"&pass="+URLEncoder.encode(passEnc)):  chatUtils.readURL("getmytechlist.jsp?mode=" + mode + "&id=" + user.getWebID()+"&pass="+URLEncoder.encode(pass)); 
             
             if (res ==null) return;
             if (res.isEmpty()) return;

                DefaultListModel model = new DefaultListModel();
               JSONArray ar =new JSONArray(res);
                if (ar.length()>0){

                        for (int x=0;x<ar.length();x++){
                        	JSONObject o=ar.getJSONObject(x);
                        	OnlineUser2 m=new OnlineUser2();
                        	m.setId(o.getInt("id"));
                        	m.setName(o.getString("name"));
                        	m.setTime(o.getString("time"));
                        	m.setStatus(o.getInt("status"));
                        	m.setCellphone(o.getString("phone"));
                            m.setType(o.getInt("type"));
                             model.addElement(m);
                        }
                       
                }
                  SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                plist.setModel(model);
                                plist.setCellRenderer(fr);
                                plist.validate();
                                plist.repaint(); 
                            }
                        });

		System.gc();
               	}catch(Exception ex){
               		ex.printStackTrace(logwri);
               	}
        }
	 public void updateTechList(JList plist,   final int mode) {
                try {
	        DefaultListModel m = new DefaultListModel();
	                                for (OnlineUser p:friList){

	                                        
							if (p.getStatus()==1&&!p.getName().startsWith("Dr. "))
							m.addElement(p);


	                                }
	           SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                               plist.setModel(m);
		             plist.validate();
		             plist.repaint(); 
                            }
                        });

                            logwri.println("Model Updated "+ m+" "+friList);

		System.gc();
               	}catch(Exception ex){
               		ex.printStackTrace(logwri);
               	}
        }

        boolean isOpened(int chatbox) {
            for (ChatBox box : boxes) {
                if (box.id == chatbox) {
                    return true;
                }
            }
            return false;
        }

        ChatBox getChatBox(int chatbox) {
            for (ChatBox box : boxes) {
                if (box.id == chatbox) {
                    return box;
                }
            }
            return null;
        }
                ChatRoom getRoom(int chatbox) {
            for (ChatRoom box : rooms) {
                if (box.id == chatbox) {
                    return box;
                }
            }
            return null;
        }
                
                void removeRoom(int chatbox) {
            for (ChatRoom box : rooms) {
                if (box.id == chatbox) {
                   rooms.remove(box);
                   return;
                }
            }
           
        }
        PatLog getPatLogBox(int pid) {
            for (PatLog box : loglist) {
                if (box.id == pid) {
                    box.setVisible(true);
                    return box;
                }
            }
            return null;
        }
        boolean streamingNow=false;
        static ScheduledExecutorService timer2 = null, timer3 = null,timer4=null;
         public ExecutorService es=Executors.newCachedThreadPool();
         public ExecutorService es3=Executors.newCachedThreadPool();
         public ExecutorService es2=Executors.newCachedThreadPool();
        ScheduledExecutorService scheduler;
        Vector <KeyValue> regions=new Vector(); 
        public void registerNotify(final Main caller) {
            if (scheduler!=null)
                try {
                    scheduler.shutdown();
                } catch (Exception e1) {
                }
            scheduler = Executors.newScheduledThreadPool(1);
            if (single)
            scheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {

					if ((System.currentTimeMillis()-last_try<1000&&System.currentTimeMillis()-last_try>0)){
					logwri.println("skiped call for <1000 ms");
					return;
					}
					last_try=System.currentTimeMillis();

					getChatSingleBox();
                }

            }, 4, 2, TimeUnit.SECONDS);
			else scheduler.scheduleAtFixedRate(getChatRn, 4, 2, TimeUnit.SECONDS);
        }
        Runnable getChatRn=new Runnable() {
            public void run() {
				if ((System.currentTimeMillis()-last_try<1200&&System.currentTimeMillis()-last_try>0)){
				logwri.println("skiped call for <1200 ms");
				return;
				}
				last_try=System.currentTimeMillis();
				getChat();
                    
                    
                }
                
            };
        ImageIcon gray = new ImageIcon(this.getClass().getResource("gray.png"));
                ImageIcon green = new ImageIcon(this.getClass().getResource("green.png"));

        public void scheduleCheckChat(final Main caller) {
            if (timer4 != null) {
                try {
                    timer4.shutdownNow();
                } catch (Exception e1) {
                }
            }
            timer4 = Executors.newScheduledThreadPool(1);

            timer4.scheduleAtFixedRate(chrest, 99, 99, TimeUnit.SECONDS);
        }
        Runnable chrest = new Runnable() {
            public void run() {
                checkresart() ;
               
            }
        };
        // restarts the polling timers when they stopped reporting success
        public void checkresart() {
            if (System.currentTimeMillis()-lastSuccessCall>69000){
                System.out.println("Timer 1 Restarted "+now());
               registerNotify(this);
            }
           if (System.currentTimeMillis()-lastSuccessCallUL>95000){
               System.out.println("Timer 2 Restarted "+now());
                registerNotify2(this);
            }
        }
          public void checkresart2() {
            if (System.currentTimeMillis()-lastSuccessCall>92500){
                System.out.println("Timer 1 Restarted 2  "+now());
               registerNotify(this);
            }

        }

        public void registerNotify2(final Main caller) {
            if (timer2 != null) {
                try {
                    timer2.shutdownNow();
                } catch (Exception e1) {
                }
            }
            timer2 = Executors.newScheduledThreadPool(1);
            caller.lastScheduled=System.currentTimeMillis();
            timer2.scheduleAtFixedRate(ufrun, 8, 8, TimeUnit.SECONDS);
        }
        Runnable ufrun=new Runnable() {
            public void run() {

				if ((System.currentTimeMillis()-last_try_upd<2000&&System.currentTimeMillis()-last_try_upd>0)){
				logwri.println("upd users skiped call for <2000 ms");
				return;
				}
				last_try_upd=System.currentTimeMillis();

                 try {
                     

                     updateFriendList();
					 lastSuccessCallUL=System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace(logwri);
                }    
            }
        };

        public void registerNotify3(final Main caller) {
			if (pronerve&&single) return;
            if (timer3 != null) {
                try {
                    timer3.shutdownNow();
                } catch (Exception e1) {
                }
            }
            timer3 = Executors.newScheduledThreadPool(1);
            if (!single)
            timer3.scheduleAtFixedRate(typestate, 10, 10, TimeUnit.SECONDS);
            if (!pronerve)
            timer3.scheduleAtFixedRate(
                    new Runnable() {
                        public void run() {
                            checkMedicare();
                        }

                    }, 130, 495, TimeUnit.SECONDS);

            if (this.user.getCategory().equalsIgnoreCase("tech")) {

                timer3.scheduleAtFixedRate(
                        new Runnable() {
                            public void run() {
                                caller.alertIdle();
                            }

                        }, 3, 3, TimeUnit.HOURS);
                
                 timer3.scheduleAtFixedRate(
                        new Runnable() {
                            public void run() {
                                caller.alertIdle2();
                            }

                        }, 4, 2, TimeUnit.MINUTES);
            }

        }

       public ArrayList<ChatBox> boxes = new ArrayList();
       public ArrayList<ChatRoom> rooms=new ArrayList();
       SingleChatBox singleChatBox=null;

        Runnable typestate = new Runnable() {
            public void run() {
				if ((System.currentTimeMillis()-last_try_state<4000)){
					logwri.println("upd type_state skiped call for <4000 ms");
				return;
				}
				last_try_state=System.currentTimeMillis();
                updateSateAll();
            }
        };

        JButton getp;

        public void startChat() {
            OnlineUser su = (OnlineUser) friendlist.getSelectedValue();
            startChat(su);
        }
        
        public void startChat(OnlineUser su) {
            try {
                if (su == null) {
                    return;
                }
                System.out.println(now()+" startChat " + boxes.size());
                        if (!single){
                        ChatBox box = getChatBox(su.getId());
                        if (box != null) {
                            box.setState(Frame.NORMAL);
                            box.setVisible(true);
                            if (!boxes.contains(box)) {
                                boxes.add(box);
                                System.out.print("chat box added unxepected ");
                            }

                            return;
                        }

                        box = new ChatBox(su.getId(), su.getName(), 0, user, this,sd);
                        if (su.getStatus() == 0) {
                            box.notifyDisconnect(box);
                            
                        }}
			else if (singleChatBox==null) singleChatBox=new SingleChatBox(su.getId(), su.getName(), 0, user, this,sd);
			else if( singleChatBox.isVisible()){
			ChatUserButton cub=new ChatUserButton(su.getName(), su.getId(), 0);
			singleChatBox.addButton(cub);
			}
			else {
				singleChatBox.dispose();
				singleChatBox=new SingleChatBox(su.getId(), su.getName(), 0, user, this,sd);
			}
                    
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
	// confid 0 opens a new conference, 1 asks the user to pick one, larger values are existing conferences
	public void addToConference(int confid, OnlineUser su) {
            if (su==null)  su = (OnlineUser) friendlist.getSelectedValue();
            if (su == null) return;
            if (su.getStatus() == 0) {

            }
            ChatRoom chatRoom=null;
            if (rooms.size()==0|| confid==0){
                    chatRoom = new ChatRoom(confid,"Chat Conference", 0, user, this,sd);
                    rooms.add(chatRoom);
            } else if (confid>1){
                chatRoom=getRoom(confid);
                chatRoom.setVisible(true);
               
            }     else if (confid==1) {
                  displayRooms(su);
                  return;
            }   
            
            System.out.println("showing chat room "+chatRoom.users);
           boolean added= chatRoom.addUserToList(su);
            if (added){
            String ret="";
            if (passEnc!=null)
            ret = chatUtils.readURL("encrypt/new_conf.jsp?id=" +confid+"&new_id="+su.getId()+"&myid="+user.getWebID()+"&pass="+URLEncoder.encode(passEnc));
            else 
            ret = chatUtils.readURL("new_conf.jsp?id=" +confid+"&new_id="+su.getId()+"&myid="+user.getWebID()+"&pass="+URLEncoder.encode(pass));
                
                try {
                    JSONObject o=new JSONObject(ret);
                    confid=o.getInt("id");
                    chatRoom.id=confid;
                } catch (JSONException ex) {
                    ex.printStackTrace(logwri);
                }
            }
        
        }
          public void inviteToPlog() {
              
             OnlineUser su = (OnlineUser) friendlist.getSelectedValue();
            if (su == null) return;
            if (log!= null)
            log.postchat("Invitation: "+su.getName()+" are invited to "+log.getTitle(), su.getId(), false);
        
        }
	String formatMessage(ChatMessage2 m, ChatBox box,String name) {
         String from = (m.getFrom() == user.getWebID()) ? "Me" : name;
                return "<tr><td width='84%' ><b "
                + ((m.getFrom() != user.getWebID()) ? " style='color:navy;' " : "") + ">" + from + "</b></td><td>"
                + (new Date(m.getTime())).toString().substring(10, 16) + "</td></tr><tr><td colspan='2' style='word-wrap: break-word' >"
                + m.getMessage() + "</td></tr>";
    }
    String formatMessagecEEG(ChatMessage2 m, ChatBox box,String name) {
         String from = (m.getFrom() == user.getWebID()) ? "Me" : name;
                return "<tr><td style='text-align:right' ><b "
                + ((m.getFrom() != user.getWebID()) ? " style='color:navy;' " : "") + ">" + from + "</b> @ "
                + (new Date(m.getTime())).toString() + "</td></tr><tr><td style='word-wrap: break-word' >"
                + m.getMessage() + "</td></tr>";
    }

        
        Notify n = new Notify();
        int patient_id; 
     
        long lastgetChat=0;
        static long lastqueriedid=0,lastqueriedid_r=0;
        public static long before=System.currentTimeMillis();
			long last_try;
			long lastreadmsgid=0;
		boolean isMac() {

		    try {
		        String osName = System.getProperty("os.name").toLowerCase();
		        return osName.contains("mac");
		    } catch (Exception e) {
		        return false;
		    }
		    
		}
	long last_rec=0;
	public ArrayList getNewMessages(Main caller) {

            ArrayList<ChatMessage3> messages = new ArrayList<>();

             before=System.currentTimeMillis();
            try {
				// spreads polling over several equivalent endpoints
				int urlport=(int)(Math.random()*8);
				String res="";

				if (this.multiblechat)
				res = chatUtils.readURL("encrypt/new2/getnewmessagesr.jsp?rand=" +Math.random()+"&id=" + user.getWebID() + "&last_r=" + lastid_r+"&login_id="+this.login_id+"&last=" + lastid + "&pass="+URLEncoder.encode(passEnc));
				else
				res = chatUtils.readURL("encrypt/new2/getnewmessages"+urlport+".jsp?rand=" +Math.random()+"&id=" + user.getWebID() + "&last_r=" + lastid_r+"&login_id="+this.login_id+"&last=" + lastid + "&pass="+URLEncoder.encode(passEnc));
				lastqueriedid=lastid;
                lastqueriedid_r=lastid_r;
                lastSuccessCall=System.currentTimeMillis();
                if (res==null) return messages;
                if (res.isEmpty()) return messages;
                System.gc();
                if (res.trim().equalsIgnoreCase("error")) {
                    exitUC(caller,"Please Re-login after password got changed");

                    return messages;

                }
                if (res.trim().equalsIgnoreCase("login")) {
                    exitUC(caller,"It appears that you logged in from another chat instance, this session will be terminated.");

                    return messages;

                }
                
                JSONArray ar = new JSONArray(res);
                if (ar.length() > 0) {

                    for (int x = 0; x < ar.length(); x++) {

                        JSONObject o = ar.getJSONObject(x);
                        ChatMessage3 m=new ChatMessage3();

                        
                            if (o.optInt("r")!=1 && isIgnored(o.optInt("f"))) continue;
                        
                          if (!m.isOpenAsRoom() &&  last_rec>=m.getId() &&last_rec>0){
                          
                          
                          }
                        if (  this.processed.contains(o.optLong("id"))){
                            System.out.println("skiped for processed message ");
                            continue;
                        }

                        m.setFrom(o.optInt("f"));
                        m.setTo(o.optInt("t"));
                        m.setPatient(o.optInt("p"));
                        m.setId(o.optLong("id"));
                        m.setMessage(o.getString("m"));
                        m.setOpenAsRoom(o.optInt("r")==1);
                        if(m.isOpenAsRoom()){
                            if (m.getId()> this.lastid_r)lastid_r=m.getId();
                        } else if (m.getId() > lastid) {
                            lastid = m.getId();

                        }

                         messages.add(m);
                       
                        last_rec=m.getId();

                    }

                }
                lastSuccessCall=System.currentTimeMillis();
                return messages;

            } catch (Exception ex) {
                ex.printStackTrace(logwri);
                return null;

            }
        }
    static SimpleDateFormat formatnow=new SimpleDateFormat("hh:mm:ss");

 public static String now() {
        String s = "";

        try {
            s = formatnow.format(System.currentTimeMillis());
        } catch (Exception e) {
        }

        return s;
    }
public  long lastSuccessCall=0;
public long lastSuccessCallUL=0;

        String getChaterName(int id) {
              String name = "";
                try {
		                if (this.friList2!=null)
			            	for (OnlineUser o : this.friList2) {
			                    if (o.getId() == id) {
			                        name = o.getName();
			                        break;
			                    }

			                }
			            }catch(Exception e){

			            }
                
                // unknown user: ask the server and cache the name
                if (name == null || name.isEmpty()) {
                    String res = chatUtils.readURL("getusername.jsp?id=" + id);
                    try {
                        JSONObject o = new JSONObject(res);
                        name = o.getString("name");
                        logwri.println("## get name from serve "+name);
                        OnlineUser us=new OnlineUser();
                        us.setId(id);
                        us.setName(name);
                        us.setStatus(1);
                        friList2.add(us);

                    } catch (Exception ex) {
                        ex.printStackTrace(logwri);
                    }
                }
                return name;
    }
   
	public void updateText(ChatBox box) {
		try {
            String msgs = "<html><body><table width='100%' style='font-size:"
            + getFontWith()
            + "px;table-layout: fixed; word-break: break-all;word-wrap: break-word;'>";
                  long prev=0;
                  long prev_pid=0;
                
                for (ChatMessage2 mm : box.mlist) {

                    if(prev>=mm.getId() && mm.getId()!=0 ){
                          System.out.println("duplicated is skipped");
                          continue;

                     }

                    if (mm.getId()!=0) {
                          prev=mm.getId();
                          prev_pid=mm.getPatient();

                    }
                    String name = "";
                    if (mm.getFrom() == box.id) {
                        name = box.name;
                    } else if (user.getWebID() != mm.getFrom()){
                        	name=getChaterName(mm.getFrom() );

                    }
					
                    if (box.patient==box.id)
                        msgs += formatMessagecEEG(mm, box,name);
                    else
                        msgs += formatMessage(mm, box,name);
                    
                       patient_id=mm.getPatient();

                }
                msgs += "</table></body></html>";
               if (box.chatroom && patient_id>0 && (box.patient==0||user.getCategory().equalsIgnoreCase("Reader"))){

                    box.patient=patient_id;
               }
                box.messages.setText(msgs);
                box.typing.setText("  ");

               System.out.println("lb : "+box.lbl_patient.getText());

                if (box.patient>2 && box.lbl_patient.getText().trim().equals("")           ){
                    box.updatePnameDo();
                    
                }
                if (box.chatroom) box.scrollDown();
            } catch (Exception e) {
				e.printStackTrace(logwri);
            }
        lastAtive=System.currentTimeMillis();
    }
        int last_notfiedid=0;
        public ArrayList<Long> processed=new ArrayList();
	PatLog log=null;


	public String getTCodeFromMessage(String msg){
		if (msg.endsWith(">View Screen</a>")){
			logwri.println(msg);
			int i1=msg.indexOf("jsp?id=");
			int i2=msg.indexOf("&name=");
			if(i1>0&&i2>i1){
				String code=msg.substring(i1+7 , i2);
				 logwri.println(code);
				 return code;
			}

		}
		return null;
	}

        public String getTCodeFromLink(String msg){

			int i1=msg.indexOf("jsp?id=");
			int i2=msg.indexOf("&name=");
			if(i1>0&&i2>i1){
				String code=msg.substring(i1+7 , i2);
				 logwri.println(code);
				 return code;
			}


		return null;
	}
        // handles "*Automatic Chat:" control messages; returns true when the message was one
        boolean  handleAutoChat(ChatMessage3 message)
        {
        
        boolean isauto=message.getMessage().startsWith("*Automatic Chat:");
                                        if (isauto){

                                            message.setMessage(message.getMessage().replaceFirst("\\*Automatic Chat:", ""));
                                            	if (message.getMessage().contains("turn green")) {
                                            			int chatid=message.getFrom();
		                                                ChatBox b =getChatBox(chatid);
		                                                if (b!=null)
		                                                for (int z = b.mlist.size() - 1; z >= 0; z--) {
		                                                   ChatMessage2 om = b.mlist.get(z);

				                                            if (om.getMessage().contains("style=\"color:#cd8b0d\"")) {
				                                                om.setMessage(om.getMessage().replaceAll("#cd8b0d", "#198105"));
				                                                updateText(b);
                                                                                                return true;

				                                            }

		                                                }
		                                                return true;
                                            	}
                                            	if (message.getMessage().contains("audio chat")) {
                                            			int chatid=message.getFrom();
		                                                ChatBox b =getChatBox(chatid);
		                                                if (b==null){
		                                                	String name = getChaterName(chatid);
		                                                	b = new ChatBox(chatid, name, 0, user, this,sd);

		                                                }
		                                                    message.setMessage(message.getMessage().replaceAll("Automatic Chat:audio chat", "Sound Message: ").replace('*', ' ').trim());
		                                                    b.getAndPlay();
                                                                                                return true;

                                            	}
                                                        if (message.getMessage().contains("metrics:")) {
                                            			int chatid=message.getFrom();
		                                                ChatBox b =getChatBox(chatid);
		                                                if (b==null){
		                                                	String name = getChaterName(chatid);
		                                                	b = new ChatBox(chatid, name, 0, user, this,sd);

		                                                }
		                                                	b.postchat(message.getMessage().substring(8));
		                                                	b.toFront();
                                                                                                return true;

                                            	}
                                          System.out.println("auto "+message.getMessage());
                                            if (message.getMessage().contains("passed to")) {

                                                n.notifySound();

                                                int x = JOptionPane.showConfirmDialog(this,
                                                        message.getMessage().replace(user.getName(), "You") + "\nPlease click on Yes to accept or No to reject ", "Please Confirm", JOptionPane.YES_NO_OPTION);
                                                if (x == JOptionPane.YES_OPTION) {
                                                    log = startPatLog(message.getPatient(), "");
                                                    log.openLog();
                                                    log.postchat("Patient Accepted", message.getFrom(), false);

                                                } else if (x == JOptionPane.NO_OPTION) {
                                                    log = startPatLog(message.getPatient(), "");
                                                    log.postchat("Patient Rejected", message.getFrom(), false);

                                                }

                                                n.closeSound();
                                            }
                                            
                                            if (message.getMessage().contains("invited to")) {
                                                
                                                n.notifySound();

                                                int x = JOptionPane.showConfirmDialog(this,
                                                        message.getMessage().replace(user.getName(), "You") + "\nPlease click on Yes to accept or No to reject ", "Please Confirm", JOptionPane.YES_NO_OPTION);
                                                if (x == JOptionPane.YES_OPTION) {
                                                    log = startPatLog(message.getPatient(), "");
                                                    log.openLog();
                                                    log.postchat("Invitation Accepted", message.getFrom(), false);

                                                } else if (x == JOptionPane.NO_OPTION) {
                                                    log = startPatLog(message.getPatient(), "");
                                                    log.postchat("Invitation Rejected", message.getFrom(), false);

                                                }

                                                n.closeSound();
                                            }
                                            if ( message.getMessage().contains("Patient Accepted")||   message.getMessage().contains("Patient Rejected")) {

                                                log = startPatLog(message.getPatient(), "");
                                                log.getPatLog(this);

                                            }
                                             else if (message.getMessage().contains("refresh")||message.getMessage().trim().equalsIgnoreCase("refresh") ) {
                                               
                                                log = getPatLogBox(message.getPatient());
                                                System.out.println("refresh :"+log);
                                                 if (log!=null) 
                                                 log.getPatLog(this);

                                             }

                                        }

            return isauto;
        }
		public void getChat() {
            
             ArrayList<ChatMessage3> messages = getNewMessages(this);
             if (messages==null || messages.size()==0) return;
            try {
            		boolean update_room=false;
            		ArrayList<ChatBox> affected=new ArrayList();
            		ArrayList<ChatRoom> affectedrooms=new ArrayList();

					for (ChatMessage3 message : messages) {
						processed.add( message.getId());

                                		boolean isautochat=handleAutoChat(message);
                                		if (isautochat) continue;

						int chatid=message.getFrom()==user.getWebID()?message.getTo():message.getFrom();
						last_rec_time=System.currentTimeMillis();

						if (message.isOpenAsRoom()){
                                                        
						update_room=true;
                                                int confid=message.getTo();
                                                ChatRoom chatRoom=getRoom(confid);
                                                if (chatRoom==null) {
                                                chatRoom = new ChatRoom(confid,"Chat Conference", 0, user, this,sd);
                                                rooms.add(chatRoom);
                                                }
                                                if (!affectedrooms.contains(chatRoom)) affectedrooms.add(chatRoom);
                                                chatRoom.updateList();
                                                chatRoom.lastGet=System.currentTimeMillis();
                                                chatRoom.typing.setText("  ");
                                                chatRoom.stopNoPAlert();
                                                
                                                
                                               chatRoom.last_id=lastid;
                                               message.setTime(new Date().getTime());
                                               chatRoom.mlist.add(message);
                                               String code=getTCodeFromMessage(message.getMessage());
					
					       if (code!=null){
						   chatRoom.tech_code=code;
						  chatRoom. alertCode=true;
						  chatRoom.sentConnected=false;
						   
					      }
                                               chatRoom.temp_pid=message.getPatient();
                                               
                                                if (message.getFrom() != user.getWebID()){
                                               OnlineUser2 u2= chatRoom.getUser(message.getFrom());
					       boolean allown=((u2!=null&&u2.allown));
					       if (u2==null) allown=true;
                                               if (allown) 
                                               if (message.getMessage().
                                            startsWith("<b style='color:blue;'>Event: </b>")) {

                                        if (eventSound) {
                                            n.notifySound();

                                             if (message.getFrom() != user.getWebID())
		chatRoom.notifyVisual(chatRoom);

                                        }

                                    } else {
                                           if (message.getFrom() != user.getWebID())
		chatRoom.notifyVisual(chatRoom);

                                          n.notifySound();

                                    }
                                    
                                    } 
                                               
                                               if (message.getFrom() != user.getWebID() && chatRoom.isDisconnected() )
                                                    chatRoom.closeDisconnect();
                                               if (user.getCategory().equalsIgnoreCase("Tech")
                                       && (System.currentTimeMillis() - chatRoom.lastSaveScreen) > 180000){
 
                                   }
			

						}else{
						
						  
						ChatBox box = getChatBox(chatid);
                                    if (box == null) {
                                        String name = getChaterName(chatid);
                                        box = new ChatBox(chatid, name, 0, user, this,sd);

                                    }
                                	if (!affected.contains(box)) affected.add(box);
                                    box.last_id = lastid;
                                    box.temp_pid=message.getPatient();

                                    message.setTime(new Date().getTime());
					

                                    box.mlist.add(message);
					
				     String code=getTCodeFromMessage(message.getMessage());
					
				       if (code!=null){
					   box.tech_code=code;
					  box. alertCode=true;
					   box. sentConnected=false;
				      }


						}
						}
                            logwri.println("affected boxes: "+affected.size());      
					for (final ChatBox box : affected) {
						 SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                            	try{
	                            	updateText(box);
	                                box.updateButtonSate(box.temp_pid);
	                                box.scrollDown();
	                                 if (user.getCategory().equalsIgnoreCase("Tech")
	                                         && (System.currentTimeMillis() - box.lastSaveScreen) > 200000) {
	                                     box.scheduleSaveScreen();

	                                 }
	                               
	                                box.lastGet=System.currentTimeMillis();
	                                 
	                                        ChatMessage2 message = box.mlist.get(box.mlist.size() - 1);
	                                         if (message.getFrom() != user.getWebID()){
	      	                                  box.notifyVisual(box);
	      	                                if (message.getMessage().
			                                            startsWith("<b style='color:blue;'>Event: </b>")) {

			                                        if (eventSound)
			                                            n.notifySound();

			                                    } else  n.notifySound();

				   			              if (message.getMessage()
	                                       .equalsIgnoreCase("Auto Send Chat Log")&&
	                                       user.getWebID()!=3122&&user.getWebID()!=41&&user.getWebID()!=194&&user.getWebID()!=912&&user.getWebID()!=516&&user.getWebID()!=343&&user.getWebID()!=5340&&user.getWebID()!=8496){

			                                         box.myDragDropListener.uploadFile(filen);

			                                     }


		      									}

	                                    box.typing.setText("  ");
	                                    box.stopNoPAlert();

	                                    if (message.getFrom() != user.getWebID() && box.isDisconnected()) {
	                                        box.closeDisconnect();
	                                    }

	                                    if (box.patient == 0) {
	                                        box.nopatientAlert();

	                                    } else if (box.alertCode) {
	                                    	box.alertCodeChange();
	                                    }
	                                    
	                                    if (box.alertCode && box.screen!=null && !box.screen.isEnabled()) {
	                                       box. screen.setEnabled(true);

	                                    }
                                	}catch(Exception e){}

                            }
                        });
						
						

                                    }
                                    
                                    for (final ChatRoom chatRoom : affectedrooms) {
                                    if (update_room&&chatRoom!=null){
                                            SwingUtilities.invokeLater(new Runnable() {
                             		public void run() {
                                      updateText(chatRoom);
                                		if (chatRoom.patient == 0) {
	                                        chatRoom.nopatientAlert();

	                                    } 
                                        chatRoom.scrollDown();
                                        if (chatRoom.patient>0) chatRoom. alertCodeChange();
                                        if (!chatRoom.isVisible()) {
                                                chatRoom.setFocusableWindowState(false);
                                                chatRoom.showN();
                                        }

							        }

						
						});

                                    }
                                    }

        } catch (Exception e) {e.printStackTrace(logwri);

       }
                       
    }


	public void getChatSingleBox() {



             ArrayList<ChatMessage3> messages = getNewMessages(this);
              ArrayList<ChatRoom> affectedrooms=new ArrayList();
               if (messages==null || messages.size()<=0) {return;}
			 	 for (ChatMessage3 message : messages) {
				     	boolean isautochat=handleAutoChat(message);
                             	if (isautochat) continue;
					int chatid=message.getFrom()==user.getWebID()?message.getTo():message.getFrom();


				  if (message.isOpenAsRoom()){
                                                
                                        this.lastid_r=message.getId();
                                                int confid=message.getTo();
                                                ChatRoom chatRoom=getRoom(confid);
                                                if (chatRoom==null) {
                                                chatRoom = new ChatRoom(confid,"Chat Conference", 0, user, this,sd);
                                                this.rooms.add(chatRoom);
                                                }
                                                if (!affectedrooms.contains(chatRoom)) affectedrooms.add(chatRoom);
                                                chatRoom.updateList();
                                                chatRoom.lastGet=System.currentTimeMillis();
                                                chatRoom.typing.setText("  ");
                                                chatRoom.stopNoPAlert();
                                                
                                                
                                               chatRoom.last_id=lastid;
                                               message.setTime(new Date().getTime());
                                               chatRoom.mlist.add(message);
                                               String code=getTCodeFromMessage(message.getMessage());
					
					       if (code!=null){
						   chatRoom.tech_code=code;
						  chatRoom. alertCode=true;
					      }

                                               chatRoom.pane.setAutoscrolls(true);
                                               updateText(chatRoom);
                                                if (message.getFrom() != user.getWebID() && chatRoom.isDisconnected() )
                                                    chatRoom.closeDisconnect();


                                    if (chatRoom.patient == 0) {
	                                        chatRoom.nopatientAlert();

	                                    } if (message.getFrom() != user.getWebID()){
                                               OnlineUser2 u2= chatRoom.getUser(message.getFrom());
					       boolean allown=((u2!=null&&u2.allown));
					       if (u2==null) allown=true;
                                               if (allown) 
                                               if (message.getMessage().
                                            startsWith("<b style='color:blue;'>Event: </b>")) {

                                        if (eventSound) {
                                            n.notifySound();

                                             if (message.getFrom() != user.getWebID())
		chatRoom.notifyVisual(chatRoom);

                                        }

                                    } else {
                                          n.notifySound();

                                           if (message.getFrom() != user.getWebID())
		chatRoom.notifyVisual(chatRoom);
                                    }
                                    
                                    } 
                                               if (user.getCategory().equalsIgnoreCase("Tech")
                                       && (System.currentTimeMillis() - chatRoom.lastSaveScreen) > 180000) {
                                          chatRoom.scheduleSaveScreen();

                                   }
				
			 	}else{
					  
					ChatUserButton cub=null;
					if (singleChatBox!=null && singleChatBox.isVisible()){
					  cub=singleChatBox.getButton(chatid);
					}
					if (singleChatBox==null) {
					 String name = getChaterName(chatid);
					singleChatBox=new SingleChatBox(chatid, name, 0, user, this,sd);
					}
					else if (!singleChatBox.isVisible()) {
					singleChatBox.dispose();
					 String name = getChaterName(chatid);
					singleChatBox=new SingleChatBox(chatid,name, 0, user, this,sd);
					}
					else{
					cub=singleChatBox.getButton(chatid);
					if (cub==null){
                                            String name = getChaterName(chatid);
					  cub=new ChatUserButton(name, chatid, message.getPatient());
					}			
					singleChatBox.addButton(cub);
					 }
					cub=singleChatBox.getButton(chatid);
					cub.setSingleChatBox(this.singleChatBox);

					singleChatBox.lastGet=System.currentTimeMillis();
					singleChatBox.typing.setText("  ");
					singleChatBox.stopNoPAlert();
					last_rec_time=System.currentTimeMillis();
					singleChatBox.last_id=lastid;

					 message.setTime(new Date().getTime());
					cub.getMlist().add(message);
                                        cub.setPid(message.getPatient());

						String code=getTCodeFromMessage(message.getMessage());
					
					       if (code!=null){
						   cub.setJoinmeCode(code);
						   cub. sentConnected=false;
                                                   
					      }

					if (message.getFrom()!=user.getWebID())	cub.notifyNewMsgs();
					if (singleChatBox.openChats.size() ==1 || singleChatBox.id==cub.getId())  singleChatBox.activateButton(cub);

					 if (message.getFrom() != user.getWebID()){

                                             if (message.getMessage().
                                            startsWith("<b style='color:blue;'>Event: </b>")) {

                                        if (eventSound)
                                            n.notifySound();

                                    } else  n.notifySound();
			 					if (message.getMessage()
		                                    .equalsIgnoreCase("Auto Send Chat Log")&& 
                                                         
                                                user.getWebID()!=3122&&
                                                user.getWebID()!=41&&
                                                user.getWebID()!=194&& 
                                                user.getWebID()!=912&&
                                                user.getWebID()!=516&&
                                                user.getWebID()!=343     &&
                                                user.getWebID()!=5340 &&
                                                user.getWebID()!=8496 
                                                ){

		                                         singleChatBox.myDragDropListener.uploadFile(filen);

		                                     }


					}
				}
                                    
                                    for (final ChatRoom chatRoom : affectedrooms) {
                                    if (chatRoom!=null){
                                            SwingUtilities.invokeLater(new Runnable() {
                             		public void run() {
                                      updateText(chatRoom);
                                		if (chatRoom.patient == 0) {
	                                        chatRoom.nopatientAlert();

	                                    } else chatRoom. alertCodeChange();
                                        chatRoom.scrollDown();
                                        if (chatRoom.patient>0) {}
                                        if (!chatRoom.isVisible()) {
                                                chatRoom.setFocusableWindowState(false);
                                                chatRoom.showN();
                                        }

							        }

						
						});

                                    }
                                    }
				 }

        }
	public static boolean eegcontrollog=true;
	ArrayList canned_codes;
        public static void main(String[] args) {
             try {
               File file = new File("c://chatlogs/") ;
               file.mkdirs();
               String domain=ChatUtils.getDomain2();
               System.out.println(domain.substring(8));
               String fname=  domain.substring(8).replaceAll("\\.", "")+System.currentTimeMillis()+".txt";
               filen= new File("c://chatlogs/"+fname);
               filen.createNewFile();
                logwri = new PrintStream("c://chatlogs/"+fname);
                if (logwri==null) logwri=System.out;
               else System.setOut(logwri);
                } catch (Exception e) {
                logwri=System.out;
            }

            
            logwri=System.out;
			
					logwri.println("chat version: "+app_version);
			
			if (args!=null){
                            System.out.println("ChatClient.Main.main()"+args.length);
				for (int i=0;i<args.length;i++){
                                    System.out.println("ChatClient.Main.main()"+args[i]);
					
				}
			}
		if (eegcontrollog)
			
			ceegname="MedWatch Control Log";

		try {

				// args: patient id, patient name, session id, user name
				if (args != null && args.length >= 4) {
					 pid_p=F.fixInt(args[0].trim());
					 if (pid_p>0) eegcontrollog=true;
					 if (eegcontrollog)
					 ceegname="MedWatch Control Log";

					pname_p=args[1].trim();
					username_p=args[3].trim();
					session_p=args[2].trim();
					System.out.println("ChatClient.Main.main()"+args);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (eegcontrollog)
			
			app_name="MedWatch Control Log";
		
            Main m = new Main();
			if (username_p!=null&&!username_p.isEmpty())
			  m.username.setText(username_p);
			  
        }
        final SpellDictionary initDic(){

            URL resource = null;
            ZipInputStream zip = null;
            try {

                resource = this.getClass().getResource("english.0.zip");
				zip = new ZipInputStream(resource.openStream());

                zip.getNextEntry();

                  SpellDictionary dictionary = new SpellDictionaryHashMap(new BufferedReader(new InputStreamReader(zip)));
				        dictionary.addWord("sponylosisthesis");
						dictionary.addWord("tafaha");

				        return dictionary;
			
            } catch (Exception ex) {
            	ex.printStackTrace(logwri);

                return null;

            }

        }
       	      JCheckBox chbox = new JCheckBox("Show Offline Users", false);
         int font_width;
        public int getFontWith() {
             return 	this.font_width<10?10:this.font_width;   
            }

         JComboBox status = new JComboBox(new String[]{"Available", "Invisible"});
       JLabel num = new JLabel("   ");
        public boolean login() {
            try {
                if (u.isEmpty(username))
                    return true;
                if (u.isEmpty(password))
                    return true;
                URLConnection con = null;
                OutputStream outstream = null;
                try {
					try{
                    con = chatUtils.getServletConnection("encrypt/seclogin.jsp");
                    outstream = con.getOutputStream();
					}catch(Exception e){
						// fall back to the alternate server address
						chatUtils.urlStr=chatUtils.urlStrn;
						con = chatUtils.getServletConnection("encrypt/seclogin.jsp");

						outstream = con.getOutputStream();
					}
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, "Connection fails- please try again later.", "MedWatch Login", JOptionPane.ERROR_MESSAGE);
                   
                    ex.printStackTrace(logwri);
                }
                ObjectOutputStream oos = new ObjectOutputStream(outstream);
                try {
                    oos.writeObject(username.getText());
                    oos.writeObject(password.getText());
                    oos.flush();

                    oos.close();

                    InputStream instr = con.getInputStream();
                    ObjectInputStream inputFromServlet = new ObjectInputStream(instr);
                    String result = (String) inputFromServlet.readObject();
                    if (result.equalsIgnoreCase("success")) {
                        userid = username.getText();
                        pass = password.getText();
                        passEnc=u.encrypt(pass);
                        user = (ChatUser) inputFromServlet.readObject();
                        lastid = inputFromServlet.readInt();
                        canned_text = (Vector) inputFromServlet.readObject();
                          canned_codes = (ArrayList) inputFromServlet.readObject();
                        countDown=inputFromServlet.readInt();
                        jmeuser=(String)inputFromServlet.readObject();
                        jmepass=(String)inputFromServlet.readObject();
                        font_width=inputFromServlet.readInt();
                        rb_x=inputFromServlet.readInt();
                        rb_y=inputFromServlet.readInt();
												single=inputFromServlet.readBoolean();
						lastid_r=inputFromServlet.readInt();
                        // optional fields, older servers do not send them
                        try{
                             cEEG=inputFromServlet.readBoolean();
                             System.out.println("eeg: "+ cEEG);
                        }catch(Exception ee){
                            
                        }
												boolean twof=false;
                                                int twofr=0;
                                                int twof_to=0;
												String msg ="";
                        try{
                             login_id=inputFromServlet.readInt();
                             System.out.println("login id : "+login_id);
                             twof=inputFromServlet.readBoolean();
                             twofr=inputFromServlet.readInt();
							 msg=(String)inputFromServlet.readObject();
                             twof_to=inputFromServlet.readInt();
                        }catch(Exception ee){
                            
                        }
					     try {
                            instr.close();
                            inputFromServlet.close();
                        } catch (Exception e) {
                            e.printStackTrace(logwri);
                        }
                
                    if (this.user!=null){
				    logwri.println("cat: "+user.getCategory());
                    logwri.println("cat: "+user.getCategory());
                    logwri.println("cat: "+user.getCategory());}
                   updateRemind();
                        canned_text.add(0, "     Select Custom Messages");
                        
                        loginpanel.setVisible(false);
                        c.remove(loginpanel);
                        JPanel cp=new JPanel();
                        cp.add(panel2);

                        c.add(cp,BorderLayout.CENTER);
                         lbl_title.setFont(new Font("SansSerif", Font.BOLD, 13));
                         lbl_title.setPreferredSize(new Dimension(200, 50));
                         lbl_title.setMinimumSize(new Dimension(200, 50));
                         lbl_title.setVerticalAlignment(SwingConstants.CENTER);
                          
                         lbl_title.setText("   Welcome, " + user.getName());

                        c.removeAll();
						JPanel hp=new JPanel(new BorderLayout());
						hp.setMaximumSize(new Dimension(this.getWidth(), 100));
									hp.add(this.header,BorderLayout.NORTH);
									
					JPanel statuspanel=new JPanel(new BorderLayout());
					JPanel statusp=new JPanel(new BorderLayout());
                    status.addActionListener(new ActionListener(){

                        public void actionPerformed(ActionEvent e) {
                            setStatus(status.getSelectedItem().toString());
                        }
                    });
					statusp.add(new JLabel("                          "), BorderLayout.WEST);
						
					statusp.add(status, BorderLayout.CENTER);
					statusp.add(new JLabel("            "), BorderLayout.EAST);
            if (u.getDomain().contains("local")||user.getWebID()==14615 ||
            user.getWebID()==3122||user.getWebID()==41||user.getWebID()==194||user.getWebID()==912||
            user.getWebID()==516||user.getWebID()==343||user.getWebID()==5340||user.getWebID()==8496 || user.getWebID()==21475 || user.getWebID()==1517)
            statuspanel.add(statusp,BorderLayout.NORTH);
            if (user.getWebID()==41){ status.setSelectedItem("Invisible"); setStatus("Invisible");}
						label.setIcon(green);
						label.setText(" ");
						label.setHorizontalAlignment(SwingConstants.RIGHT);
						label.setIconTextGap(10);
						label.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
						
					statuspanel.add(label,BorderLayout.WEST);
					statuspanel.add(lbl_title,BorderLayout.CENTER);

						// patient lookup button
						getp=new ChatButton();
						getp.setToolTipText("Lookup Patient");
						getp.setIcon(new ImageIcon(getClass().getResource("search.jpg")));
						getp.addActionListener(new ActionListener(){

							public void actionPerformed(ActionEvent e){
							getp.setEnabled(false);
                                                        try{
							 displayPatientsEEG();
                               			}catch(Exception ex){getp.setEnabled(true);}
							}
						});
					JPanel getppanel=new JPanel(new BorderLayout());
					getppanel.add(new JLabel("  "), BorderLayout.NORTH);
					getppanel.add(getp, BorderLayout.CENTER);
                    getppanel.add(new JLabel("   "), BorderLayout.EAST);
                    if (this.cEEG)
												statuspanel.add(getppanel,BorderLayout.EAST);

                    JPanel btns=new JPanel();
                    	if (this.cEEG)				
                    	btns.add(getppanel);
                    	
                    	btns.setPreferredSize(new Dimension(this.getWidth(),51));
                        JButton btnf = new JButton();
                        btnf.setIcon(new ImageIcon(getClass().getResource("sort.png")));
                        btnf.setText("F");
                        JButton btnl = new JButton();
                        btnl.setIcon(new ImageIcon(getClass().getResource("sort.png")));
                        btnl.setText("L");
                    btns.add(btnf);
                    btns.add(btnl);
                    btnf.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            getFriendList(1);
                        }

                    });
                    btnl.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            getFriendList(2);
                        }

                    });
                     try {
                     String ret2 = chatUtils.readURL("api/eeg_c.jsp?web_id=" + user.getWebID()+"&pass="+URLEncoder.encode(passEnc));
                     System.out.println("ret2: " + ret2);
                        
                        JSONObject obj = new JSONObject(ret2);
                        JSONArray r = obj.getJSONArray("ar");
                         ArrayList<KeyValue> clients = new ArrayList<KeyValue>();
                        for (int c = 0; c < r.length(); c++) {
                            clients.add(new KeyValue(r.getJSONObject(c).getString("id"), r.getJSONObject(c).getString("name")));
                        }
                        if (clients.size()>0) {
                        ChatButton remote = new ChatButton();
                        remote.setIcon(new ImageIcon(getClass().getResource("monitor.png")));
                        remote.setToolTipText("Remote Control Log Setup");

                        btns.add(remote);
                        remote.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                
                                RemoteC rc=new RemoteC(clients);
                                rc.setTitle("Remote Control Log Setup");
                                
                                rc.setVisible(true);
                            }

                        });
                        }
                    } catch (Exception re) {
                        re.printStackTrace();
                    }
		    if (!user.getCategory().equalsIgnoreCase("Tech")) {
                        JButton btnsl = new JButton(" ");
                        btnsl.setIcon(new ImageIcon(getClass().getResource("uon.png")));
                        btnsl.setToolTipText("Show My Assigned Technicians");

                        this.setSize((int) this.getSize().getWidth() + 40, (int) this.getSize().getHeight());
                        btns.add(btnsl);
                        btnsl.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                showAssignedTech();
                            }

                        });

                    } else {
                        btns.add(new JLabel("                "));
                    }
					btns.add(new JLabel("                "));

					getppanel.add(new JLabel("  "), BorderLayout.SOUTH);
					hp.add(statuspanel,BorderLayout.CENTER);
					JPanel pforch=new JPanel(new BorderLayout());

					pforch.add(btns,BorderLayout.NORTH);
					pforch.add(new JLabel("   "), BorderLayout.WEST);
					pforch.add(chbox,BorderLayout.CENTER);
					pforch.add(num,BorderLayout.EAST);
					hp.add(pforch,BorderLayout.SOUTH);
					JScrollPane fs=new JScrollPane(friendlist);
					fs.setPreferredSize(new Dimension(220, 200));
					fs.setMinimumSize(new Dimension(220, 200));

					this.c.add(hp,BorderLayout.NORTH);
					this.c.add(fs,BorderLayout.CENTER);
					JPanel footer=new JPanel(new BorderLayout());
					JButton loginusmon = new JButton("Launch MedWatch Database");
                    if ((u.urlStr!=null&&u.urlStr.contains("pronerve")))
					loginusmon.setText("CareAlly Site");
					if (u.urlStr!=null&&u.urlStr.contains("test") ){
										loginusmon.setText("CareAlly Test Site");
										loginusmon.setForeground(Color.red);
					}else if (!u.urlStr.contains("pronerve"))
					 loginusmon.setIcon(new ImageIcon(getClass().getResource("logo.png")));
					loginusmon.setCursor(new Cursor(Cursor.HAND_CURSOR));
					loginusmon.setMargin(new Insets(0, 0, 0, 0));
					loginusmon.setHorizontalTextPosition(SwingConstants.RIGHT);
					footer.add(loginusmon,BorderLayout.CENTER);

					loginusmon.addActionListener(new ActionListener(){

                                            public void actionPerformed(ActionEvent e) {
                                                        launchUSMONDB();

                                                }
                                        });

						footer.add(version,BorderLayout.SOUTH);
				   footer.add(new JLabel("    "), BorderLayout.WEST);
				   footer.add(new JLabel("    "), BorderLayout.EAST);
					
					
					this.c.add(footer, BorderLayout.SOUTH);
					this.c.add(new JLabel("    "), BorderLayout.WEST);
					this.c.add(new JLabel("    "), BorderLayout.EAST);

                   this.setSize(300, 400);
                    this.setResizable(true);
                    chbox.setEnabled(false);

                        String ret = chatUtils.readURL("api/regions.jsp?web_id=" + user.getWebID()+"&pass="+URLEncoder.encode(passEnc));
                         System.out.println(ret);
                        try{
                             JSONObject obj = new JSONObject(ret);
                        JSONArray ar = obj.getJSONArray("r");

                        if (ar.length() > 0) {
                            for (int x = 0; x < ar.length(); x++) {
                                JSONObject o = ar.getJSONObject(x);
                                KeyValue reg = new KeyValue(o.getString("id"), o.getString("name"));
                                reg.setCode(o.getString("cid"));
                                regions.add(reg);

                              
                            }
                        }
                        }catch(Exception e){}

                        chbox.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                buildList(friList);
                            }
                        });

	      if (popup!=null) {
                        if (!user.getCategory().equalsIgnoreCase("Reader") && user.getWebID()!=194 )
                        {
                        popup.removeAll();
                        popup.add(this.soundItem);
                                if (!u.urlStr.contains("pro"))
                                popup.add(this.testmic);
                                        popup.addSeparator();
                        popup.add(this.defaultItem);
                        }else{
                                popup.removeAll();
                   			     popup.add(this.single_opt);
                   			     popup.add(this.multible_opt);
	                        	popup.addSeparator();
	                        	popup.add(soundItem);
	                        	popup.add(testmic);
	                        	popup. addSeparator();
	                        	popup.add(defaultItem);

                   			this.single_opt.setState(this.single);
                   			this.multible_opt.setState(!this.single);
				
                   			this.single_opt.addItemListener(new ItemListener(){

                   				public void itemStateChanged(ItemEvent e){
                                           
               					setSingleMode(true);
                   				}
                   			});
                   			this.multible_opt.addItemListener(new ItemListener(){

                   				public void itemStateChanged(ItemEvent e){
               					setSingleMode(false);
               					}}
                   			);
                   		}
				}
                                // two factor authentication prompt
                                if (twof && !(twofr==0 & twof_to!=2)){
					  String inpString =(getMsg(msg, "Two Factor Authentication", "Email admin@medwatch.example to disable 2FA"));
					  if (inpString==null || inpString.isEmpty())
					  inpString =(getMsg(msg, "Two Factor Authentication", "Email admin@medwatch.example to disable 2FA"));
					  
					  if (inpString==null || inpString.isEmpty())
					  inpString =(getMsg(msg+", Chat will be closed if not entered", "Two Factor Authentication", "Email admin@medwatch.example to disable 2FA"));
					  if (inpString==null || inpString.isEmpty()) exitChat();
					  int xx=0;
					  while(true){
					  xx++;
						   if (xx==11) break;
					       if (isValidOTP(inpString)) {
							 startChatS();
							   break;
						   }
						   else if(xx==10)
						   break;
						   else if (( inpString==null || inpString.trim().isEmpty())){
							   if(xx==9){
								  JOptionPane.showMessageDialog(this, "Code is wrong, Chat will be closed ", "Two Factor Authentication", JOptionPane.ERROR_MESSAGE) ;
									 exitChat();
									 return false;

							   }
								inpString =(getMsg(msg+"\nIf you have a problem receiving code, email admin@medwatch.example to disable 2FA ", "Two Factor Authentication", "Email admin@medwatch.example to disable 2FA"));
						   }else{
                                                       if(xx==9){
								  JOptionPane.showConfirmDialog(this, "Code is wrong, Chat will be closed "  , "Two Factor Authentication", JOptionPane.YES_NO_OPTION) ;
									 exitChat();
									 return false;

							   }
							   
						   inpString =(getMsg("Code is wrong, please re-enter\nIf you have a problem receiving code, email admin@medwatch.example to disable 2FA ", "Two Factor Authentication", "Email admin@medwatch.example to disable 2FA"));
						   }
					   }
					  return false;
				   }
					startChatS();

                            return false;
                        }else {
                            JOptionPane.showMessageDialog(this, "User name and/or password is incorrect - please try again.", app_name+" Login", JOptionPane.ERROR_MESSAGE);
                            return false;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace(logwri);
                    }

            } catch (Exception ex) {
                ex.printStackTrace(logwri);
            }

            return false;
        }


	public String getMsg(String msg,String header,String toolt){
		JOptionPane optionPane = new JOptionPane();
		 optionPane.setMessage(msg);
		 optionPane.setToolTipText(toolt); 
		 optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		 optionPane.setWantsInput(true); 
		 JDialog dialog = optionPane.createDialog(this, header);
		 dialog.setIconImage( Toolkit.getDefaultToolkit().createImage(this.getClass().getResource("logo.png")));
		 dialog.setVisible(true);
		 dialog.dispose();
		return (String)  optionPane.getInputValue();
	}
	public boolean isValidOTP(String otp){
		
		
		// the server validates the code
		if (otp!=null && !otp.isEmpty()){
			String ret=chatUtils.readURL("encrypt/validotp.jsp?web_id=" + user.getWebID()+"&opt="+URLEncoder.encode(otp)+"&pass="+URLEncoder.encode(passEnc));
			System.out.println(ret);
			try{
				JSONObject obj = new JSONObject(ret);
				return obj.getBoolean("s");
			}catch(Exception r){ r.printStackTrace();
			return false;
			}				
		}else 
		return false;
		
	}
	 
	 public void startChatS(){
	 	                getFriendList();
                                registerNotify(this);
                                registerNotify2(this);
                                registerNotify3(this);
                                scheduleCheckChat(this);
                                multichat();
                                setVersion(user.getWebID());
			System.out.println("ChatClient.Main.startChatS()pid="+pid_p);
			if (pid_p>0){
				log = startPatLog(pid_p, pname_p);
				log.session_id = session_p;
				log.openLog();


			}

	 }
             CheckboxMenuItem single_opt = new CheckboxMenuItem("Tabbed Chat Box");
             CheckboxMenuItem multible_opt = new CheckboxMenuItem("Individual Chat Boxes");
       double getVersion(int web_id) {
        double ret = 0;

        try {
           String v=  this.u.readURL("ver.jsp?id="+web_id);
           System.out.println(v);
           JSONObject ob =new JSONObject(v);
           ret=ob.getDouble("v");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
	// switches between one tabbed chat window and one window per chat
	void setSingleMode(boolean mode){
		logwri.println("Setting mode: "+mode);
		if (mode) {this.single_opt.setState(true);
		this.multible_opt.setState(false);
		this.multible_opt.setEnabled(false);}
		else {this.single_opt.setState(false);
		this.multible_opt.setState(true);
		this.single_opt.setEnabled(false);}
		try {
                    scheduler.shutdown();
                } catch (Exception e1) {
                }
		if (mode==this.single) {
			registerNotify(this);
			if (mode) multible_opt.setEnabled(true);
			else single_opt.setEnabled(true);
		}
		else{
			this.single=mode;
			if (mode){ 
 				for(ChatBox b : boxes){ 

						 if (singleChatBox!=null && singleChatBox.isVisible())
						 singleChatBox.addButton(new ChatUserButton(b.name, b.id, b.patient));
						 else 
						 singleChatBox=new SingleChatBox(b.id, b.name, b.patient, user, this,sd);
						ChatUserButton cub=	 singleChatBox.getButton(b.id);
							if (cub!=null)
							cub.setMlist(b.mlist);

				 		
				 		b.setVisible(false);
						
					
 				}
 				boxes.clear();
 				try{
                                        singleChatBox.activateButton();
                                }catch (Exception ex){}

			}else {

                                if (singleChatBox!=null){
                                    for (  ChatUserButton cub : singleChatBox.openChats){
                                ChatBox box = new ChatBox(cub.getId(), cub.getUserName(), cub.getPid(), user, this,sd);
                                box.mlist=cub.getMlist();
                                updateText(box);
                                
                            }
                            singleChatBox.setVisible(false);
                                }

			}
			
                           registerNotify(this); 
			new Thread(new Runnable(){
				public void run() {
					try {
				URLConnection con = u.getServletConnection("sec/SecChatMode");

				OutputStream outstream = con.getOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(outstream);
				oos.writeInt(user.getWebID());
				oos.writeInt(mode?1:0);
				oos.writeObject(pass);
				oos.close();
				outstream.close();
				InputStream is = con.getInputStream();
				ObjectInputStream ois = new ObjectInputStream(is);

				
				ois.close();
				is.close();
				 SwingUtilities.invokeLater(new Runnable() {
					public void run() {
                                                if (mode) multible_opt.setEnabled(true);
                                                else single_opt.setEnabled(true);

					}
				    });


			} catch (Exception e) {
				e.printStackTrace(logwri);
			}
			}

				}).start();

		}

	}
	
        public int compression = 100;
        public Rectangle rect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        public ScreenCapture screenCapture = new ScreenCapture(this);


        ObjectOutputStream getObjectOutputStream(String url){
            try {

                URLConnection con = chatUtils.getServletConnection(url);

                OutputStream outstream = con.getOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(outstream);
                return oos;
            } catch (Exception ex) {
                ex.printStackTrace(logwri);
            }
            return null;

        }
     
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss") ;
        public String formatTime(long time) {
         String ret=null;
         try{   
          ret=dateFormat.format(new Date(time));
          }catch(Exception e){}
         return ret;
        }
        public String datetime(Date time) {
         SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
         String ret=null;
         try{   
          ret=dateFormat2.format(time);
          }catch(Exception e){}
         return ret;
        }
      
        
        public Date datetime2(String time) {
         SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
         Date ret=null;
         try{   
          ret=dateFormat2.parse(time);
          }catch(Exception e){}
         return ret;
        }
        
        long lastAtive = System.currentTimeMillis();
        int activebox = 0;
        IdleForm idle = null;
    int reader;

        // warns after 13 hours without activity
        void alertIdle() {

        if (System.currentTimeMillis() - lastAtive > 46800000) {
            idle = new IdleForm(this, false);
            idle.setVisible(true);
            }
    }
        
    void alertIdle2() {
            for (ChatBox box:boxes){
                 if ((box.patient == 0 || box.dissconnetednow)) {
                     System.out.println("ChatClient.Main.alertIdle2()"+box.patient);
                     continue;
                 }
                        if ((System.currentTimeMillis()-box.lastchatAtive)>(60000L*box.minactive)){

                                NotifyMessageA nm=new NotifyMessageA(this);
                                nm.showNotify("<html>Please send chat message at least every "+box.minactive+" <br/>  minutes with your chat with "+box.name+"</html>");

                        } else
                        System.out.println("ChatClient.Main.alertIdle2( "+(System.currentTimeMillis()-box.lastchatAtive));
           }
        
    
    }

    void restActive() {
       logwri.println("reset");
        lastAtive = System.currentTimeMillis();
       
    }
        
    long last_try_ckmedicare;
    void checkMedicare() {
		if ((System.currentTimeMillis()-last_try_ckmedicare<6000)){
					logwri.println("upd check medicare skiped call for <6000 ms");
				return;
				}
				checkresart2();
                                last_try_ckmedicare=System.currentTimeMillis();
        if (boxes.size() == 0) {
            return;
        }


        int pcount = 0;
        for (ChatBox box : boxes) {

            if (!(box.patient == 0 || box.dissconnetednow)) {
                pcount++;

            }
        }

        if (pcount == 0) {
            return;

        }
                    // the reader is either this user or the first doctor chatting about a patient
                    reader = 0;
                    if (!user.getCategory().equalsIgnoreCase("Reader")) {
                        for (ChatBox box : boxes) {
                            if (!(box.patient <= 0 || box.dissconnetednow || box.name == null)) {
                                if (box.name.startsWith("Dr.")) {
                                    reader = box.id;
                                    break;

                                }
                            }

                        }
                    } else {
                        reader = this.user.getWebID();

                    }

                    if (reader == 0) {
                        return;
                    }

                    try {
                        URLConnection con = chatUtils.getServletConnection("OverLabed");
                        OutputStream outstream = con.getOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(outstream);
                        oos.writeInt(reader);

                        oos.close();
                        outstream.close();
                        
                        InputStream inputStream = con.getInputStream();
                        ObjectInputStream ois = new ObjectInputStream(inputStream);
                        final ArrayList<Integer> patients = (ArrayList<Integer>) ois.readObject();

                        inputStream.close();
                        ois.close();
                        inputStream = null;
                        con = null;
                        ois = null;
                        outstream = null;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (patients == null) {
                                    for (ChatBox box : boxes) {
                                        box.medicare.setVisible(false);
                                    }

                                    return;
                                }
                                for (ChatBox box : boxes) {
                                    if (patients.contains(box.patient)) {
                                        box.medicare.setVisible(true);
                                    } else {
                                        box.medicare.setVisible(false);
                                    }
                                }

                            }
                        });
            System.gc();
                    } catch (Exception ex) {

                    ex.printStackTrace(logwri);
                                    logwri.println(ex.getMessage());

                    }
                }
     
        public void setStatus(String status) {
            logwri.println(status);
            int s= status.equalsIgnoreCase("Invisible")?1:0;
             String ret="";
			 if (passEnc!=null) {
			 HttpURLConnection con = chatUtils.getHTTPConnection("encrypt/setstate.jsp?r="+Math.random()+"&id="+user.getWebID()+"&pass="+URLEncoder.encode(passEnc)+"&state="+s);
			 HTTPCall.print_content(con);
			 }
             else {
			 HttpURLConnection con = chatUtils.getHTTPConnection("setstate.jsp?r="+Math.random()+"&id="+user.getWebID()+"&pass="+URLEncoder.encode(pass)+"&state="+s);
			 HTTPCall.print_content(con);
             }
			if (s==1)
			lbl_title.setForeground(Color.gray);
			else
			 lbl_title.setForeground(Color.black);
                        
        }
        private void launchUSMONDB() {
              String authcode = getNewAuthCode();
                    if (authcode != null)
                        browse(u.getDomain() + "/db/users/securelogin.jsp?user=" + Math.random() + "&F=Chat&random=" + Math.random()
                                + "&Secure=" + Math.random() + "&identity=" + Math.random() + "&id=" + user.getWebID() + "&auth=" + authcode + "&mode=0&pid=0");
		}

        long last_try_state;
        String param="";
        // reports this user's typing state per open chat and shows the partners' state
        public void updateSateAll(){
			if ((System.currentTimeMillis()-lastAtive>600000))return;
       
		param="id="+user.getWebID();
		int x=0;
                for (ChatBox box:boxes){
			if(System.currentTimeMillis()-box.lastActive>300000) continue;
			if(box.getState()!=Frame.NORMAL){continue;}
			if( box.isDisconnected() ) continue;
			String t = box.txt.getText();
			if (t==null) continue;
			int state=0;
			if (box.last_len!=t.length()) {
			state=1;
			box.last_len=t.length();}
			x++;
			param+="&user="+(box.id)+"&st"+(box.id)+"="+state;

			
                }
                if (x>0){
			 String res= chatUtils.readURL("gettypestate.jsp?"+param);
			 if (res ==null) return;
             if (res.isEmpty()) return;
	 SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
               JSONArray ar;
			try{
                                  ar =new JSONArray(res);
			   
				if (ar.length()>0){

                        for (int y=0;y<ar.length();y++){
                        	JSONObject o=ar.getJSONObject(y);
                        	final int cuid=o.getInt("id");
                        	final int cust=o.getInt("state");
                         ChatBox cu=getChatBox (cuid);
				if (cu!=null)
				 if (cust==1) cu.typing.setText("       " + cu.name + " is typing ...");
                                else  cu.typing.setText("    ");
                                
                        
				}
                       
				}
				

                            }catch(Exception ex){
                            	
                            	ex.printStackTrace(logwri);
                            }



	                                	}
    });
                
		}
     }
        
        void beforeClosing() {

            setAlwaysOnTop(true);
			int x = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to <br/>exit "+app_name+"? ", "Closing ...",JOptionPane.YES_NO_OPTION);
            if (x == JOptionPane.NO_OPTION) {
                setVisible(true);
                setAlwaysOnTop(false);
            } else if (x == JOptionPane.YES_OPTION) {

                setVisible(false);
                if (boxes !=null)
                for (ChatBox box : boxes) {
                    try{
                      box.getShots.setViewStat(false);
                    }catch(Exception ze){ze.printStackTrace(logwri);
                    }
                    box.screenConnect.closeSession(box.screenConnect.session_id);
                }
                if (timer2 != null) {
                    try {
                        timer2.shutdownNow();
                    } catch (Exception e1) {
                    }

                }
                try{
                      JIntellitype.getInstance().cleanUp();
                }catch(Exception | LinkageError ze){
                }
              exitChat();
             

            }


        }
        
       public  void displayRooms(final OnlineUser u){
          final   JDialog d =new JDialog(this,"Select Chat Conference",true);
			d.setLayout(new BorderLayout());
            cof_list = new JList();
			cof_list.setPreferredSize(new Dimension(265, 310));
			d.setAlwaysOnTop(true);
			d.toFront();
			cof_list.addMouseListener(new MouseAdapter() {
                            @Override
				public void mouseClicked(MouseEvent e) {


					KeyValue kv = (KeyValue) cof_list.getSelectedValue();
			 if (kv !=null) {
				 int conf=F.fixInt(kv.getKey());
                                 System.out.println("conf is: "+conf);
						d.setVisible(false);
                                             addToConference(conf, u);
                                             
                                             d.dispose();

				}else {
                                    System.out.println("conf is: " + kv);
	}
			}

	});
			JScrollPane sp=new JScrollPane();
			cof_list.setPreferredSize(new Dimension(250, 9340));
			cof_list.setMinimumSize(new Dimension(250, 9340));
			cof_list.setMaximumSize(new Dimension(250, 9400));
			sp.setPreferredSize(new Dimension(250, 340));
			sp.setMinimumSize(new Dimension(250, 340));
			sp.setMaximumSize(new Dimension(250, 3400));
			sp.setViewportView(cof_list);
			d.add(sp, BorderLayout.CENTER);
			sp.doLayout();
			
			Point x = new Point(this.getLocation().x + 160,this.getLocation().y + 50);
			d.setLocation(x);
			d.setPreferredSize(new Dimension(290, 370));
			d.setMinimumSize(new Dimension(260, 360));
			d.setSize(new Dimension(290, 370));
				
					DefaultListModel m2 = new DefaultListModel();
	                                for (ChatRoom r:rooms){

	                                        r.updateUsers();
						m2.addElement(new KeyValue(r.id+"", r.users.isEmpty()? "Conf#":r.users));
						System.out.println(r.id+" - "+r.users);

	                                }
					m2.addElement(new KeyValue(0+"", "Add To New Conference"));
	                                cof_list.setModel(m2);
					
					d.setVisible(true);
					sp.validate();
					
					d.doLayout();
					d.validate();
					d.repaint();

               	
       }
	JList patient_list;
        JList cof_list;
	JList tech_list;
       
	
        public  void displayPatientsEEG(){
        final JDialog d =new JDialog(this,"Lookup Patient",true);
			d.setLayout(new BorderLayout());

             patient_list = new JList();

			patient_list.setPreferredSize(new Dimension(780, 15000));
			patient_list.setMinimumSize(new Dimension(780, 10000));
			patient_list.setMaximumSize(new Dimension(780, 50400));
			 patient_list.addMouseListener(new MouseAdapter() {

                            public void mouseClicked(MouseEvent e) {
                                startLog(d);

                            }

                        });
			JScrollPane sp=new JScrollPane();
			sp.setViewportView(patient_list);
			d.add(sp, BorderLayout.CENTER);
			JCheckBox assign=new JCheckBox("Only Assigned");
			d.add(new JLabel(" "),BorderLayout.SOUTH);
			d.add(assign,BorderLayout.SOUTH);
			assign.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e){
					updatePatientList(patient_list,assign.isSelected());

				}
			
			});
		   
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			Point x = new Point(this.getLocation().x + 160,this.getLocation().y + 50);
			d.setLocation(x);
			d.setPreferredSize(new Dimension(820, 370));
			d.setMinimumSize(new Dimension(800, 360));
			d.setSize(new Dimension(820, 370));
			// load the list in the background, then show the modal dialog
			es2.submit(new Runnable(){
                        
				@Override
				public void run() {
						updatePatientList(patient_list, 3,null);
						SwingUtilities.invokeLater( new Runnable() {
                            @Override
							public void run() {
							d.setVisible(true);
                                    d.setAlwaysOnTop(true);
                                    d.toFront();

									patient_list.validate();
									d.doLayout();
									d.validate();
									d.repaint();
									 sp.doLayout();
									 sp.validate();
									
									 getp.setEnabled(true);

							}
						});
					}
					
			
				});

        }

	public void showAssignedTech(){

		final   JDialog d =new JDialog(this,"My Assigned Technicians",true);
			d.setLayout(new BorderLayout());
			tech_list = new JList();
			tech_list.setPreferredSize(new Dimension(265, 310));
			 tech_list.addMouseListener(new MouseAdapter() {

                            @Override
	public void mouseClicked(MouseEvent e) {
					 OnlineUser su= (OnlineUser) tech_list.getSelectedValue();
                                        d.setVisible(false);
                                        d.dispose();
					startChat(su);
			}

	});
			JScrollPane sp=new JScrollPane();
			tech_list.setPreferredSize(new Dimension(250, 9340));
			tech_list.setMinimumSize(new Dimension(250, 9340));
			tech_list.setMaximumSize(new Dimension(250, 9400));
			sp.setPreferredSize(new Dimension(250, 340));
			sp.setMinimumSize(new Dimension(250, 340));
			sp.setMaximumSize(new Dimension(250, 3400));
			sp.setViewportView(tech_list);
			d.add(sp, BorderLayout.CENTER);
			sp.doLayout();
			Point x = new Point(this.getLocation().x + 160,this.getLocation().y + 50);
			d.setLocation(x);
			d.setPreferredSize(new Dimension(290, 370));
			d.setMinimumSize(new Dimension(260, 360));
			d.setSize(new Dimension(290, 370));
						es2.submit( new Runnable() {
                            public void run() {
								updateMyTechList(tech_list, 3);
								SwingUtilities.invokeLater( new Runnable() {
											public void run() {
											d.setVisible(true);
												sp.validate();
												
												d.doLayout();
												d.validate();
												d.repaint();
											}
								});
							}

								});
						}
		


        ArrayList<PatLog> loglist = new ArrayList();
		public static String ceegname="cEEG Patient Log";
        public boolean startLog(JDialog d) {

      	 if (patient_list.getSelectedValue()==null) {d.setVisible(false);return false;}

       		 Patient Pkv = (Patient)patient_list.getSelectedValue();
			int res=JOptionPane.showConfirmDialog(this, "Are you sure you want to open "+ceegname+" for the patient: "+Pkv.getName()+"?", "Patient Select", JOptionPane.YES_NO_OPTION);
			if (res!=JOptionPane.YES_OPTION) {
				d.setVisible(false);
				return false;
			}
            String p = Pkv.getId()+"";

				d.setVisible(false);

			int pid=F.fixInt(p);
			String pname=Pkv.getName();

			if (pid==0){
			return false;

			}
            log = startPatLog(pid,pname);
			log.openLog();
			return true;

		
        }
        public PatLog startPatLog(int pid,String pname) {
            PatLog patLog = getPatLogBox(pid);
                    if (patLog == null) {
                        patLog = new PatLog(pid, pname, pid, user, this,sd);
                    }

		return patLog;
        }

        public void browse(String url) {

            Desktop desktop = Desktop.getDesktop();
            if (!desktop.isSupported(Desktop.Action.BROWSE)) {
                System.err.println("Desktop doesn't support the browse action (fatal)");
                return;
            }
            try {
               URI uri = new URI(url);
               desktop.browse(uri);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }

}

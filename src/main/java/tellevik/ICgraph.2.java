package tellevik;
import tellevik.ui.BackgroundBorder;
import tellevik.ui.PasswordDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Port;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.border.Border;

public class ICgraph implements Runnable, LoggerInput
{
    private static final String sDefaultFont=null;

    private JFrame  myFrame;
    private boolean initMarker=true;

    StaleListeners stl = new StaleListeners();
    private State voice=fakeState.new VoiceState();
    private State mute=fakeState.new MuteState();
    public  State page=fakeState.new PageState();
    private State clear=fakeState.new ClearState();
    private State logstate=fakeState.new LogState();
    private State table=fakeState.new TableState();
    private State event=fakeState.new EventState();
    private State record=fakeState.new RecordState();
    private State play=fakeState.new PlayState();

    public  Misc  misc;
    private JPopupMenu popup = null;
    private JMenuItem menuItem=null;
    private JMenu submenu=null;
    
    private boolean dialogFlag=false;
    private int formW=300,      formH=300;
    private int discoverTo=60;
    private int cnt=discoverTo;
    
    public  Parameters pars;
    private JScrollBar scrollbarSpeaker=null;
    private ScrollBarTbttn scrollbarParameters=null;

    boolean redraw=false;
    private boolean announcementMode=false;
    private int currentAnnouncementPlayingButton=-1;
    public  AudioFormats audioFormats;
    public  Records recs;
    private Image ico;
    private Image map = null;
    
    private Sockets sockets;

    private Logger logger;
    private int pg_cnt=0;

 	private int nError;
 	private int nEAudio;
 	private int nEIO;
    
   
    private class PopupListener extends MouseAdapter 
    {
        public void mousePressed(MouseEvent e) { maybeShowPopup(e); }
        public void mouseReleased(MouseEvent e) { maybeShowPopup(e); }

        private void maybeShowPopup(MouseEvent e) 
        {
            if (e.isPopupTrigger()) 
            {
                mX = e.getX();
                mY = e.getY();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }


    private final Listeners fakeListeners = new Listeners();

    private void reinit(String config)
    {
        pg_cnt=0;
        announcementMode=false; 
        currentAnnouncementPlayingButton=-1;
        dialogFlag=false;
        discoverTo=60;  
        cnt=discoverTo;
        redraw=false;
        misc= new Misc();
        if (config!=null) misc.setConfigFile(config);
        try
        {
            misc.setMyIp(InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()));
            misc.setMyBroadcastIp(InetAddress.getByName("255.255.255.255"));
        } 
        catch(Exception e)
        {
      	    e.printStackTrace(System.out);
        }
        pars = new Parameters();
        recs=new Records();
        audioFormats= new AudioFormats();        
        logger= new Logger(this);
        if(initMarker) defaultInit();
        sockets= new Sockets(logger,this,pars,misc);
        logger.visualizeLog(false,0,"Graphical Intercom Java Application");
        logger.visualizeLog(false,0,"(c)Examplecorp,2007-2010 "+misc.getVersion());
        readConfig();
        if(initMarker) afterInit();
        initMarker=false;
        audioFormats.decidePayload(recs.getDefaultPCMAudioFormat());

        ///************  frame settings  *******************************************
        
    	JPanel fp=new JPanel();
    	fp.setOpaque(false);
    	myFrame.setContentPane(fp);
    	
    	myFrame.setLayout(null);
    	
        /////////// MAP setting  /////////////////////////////////////////////////////////// 
    	if(!misc.getMapName().trim().equals("")) try
    	{
  	        map = ImageIO.read(new File(misc.getMapName()));
  	        if(formW==0) formW = map.getWidth(myFrame)+16;
  	        if(formH==0) formH = map.getHeight(myFrame)+36;
  	    	
            Border backgroundBorder = new BackgroundBorder(map);
            ((JComponent)myFrame.getContentPane()).setBorder(backgroundBorder);
    	} catch(Exception err)
    	{
    	  logger.visualizeLog(false,nEIO,"possible wrong name or path for map file: "+misc.getMapName() + " : error is: "+err);
    	}
    	///////////////////////////////////////////////////////////////////////////////////
    	myFrame.setFont(new Font(sDefaultFont,Font.BOLD,12));

     	myFrame.setBackground(Color.LIGHT_GRAY);
    	
    	ico = myFrame.getToolkit().getImage("tellevik.jpg");
    	myFrame.prepareImage(ico,myFrame);
    	myFrame.setIconImage(ico);

    	audioFormats.init();
        
        if(!misc.getTitle().equals("")) myFrame.setTitle(misc.getTitle());
        
        ///////////////////////////////////////////////////////////////////////////////
        setTest(new JInternalFrame("",true));
    	myFrame.add(getTest());
    	getTest().setFrameIcon(null);
    	getTest().setBounds(0, 0, 0, 0);
    	getTest().setVisible(true);
        ///////////////////////////////////////////////////////////////////////////////
        
        if(!misc.getPassword().equals("") && !misc.getPassword().equals("0"))                             // password check ///////////////////////////
        {
            String input = PasswordDialog.getPassword(10);
            if(!input.equals(misc.getPassword())) 
            {
    			logger.visualizeLog(false,nError,"wrong startup password -> emergency exit");
                System.exit(1);
            }
            else         
            {
      			logger.visualizeLog(false,0,"password is OK");
            }
        }
        else
        {
      		logger.visualizeLog(false,Logger.is("WARN"),"unauthorized access");
        }    
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
     	///////////////// CREATE all components                                      /////////////////////////////////////////////////////////////
        
        logstate.init(misc.getCommandColor () );
        myFrame.add(logstate.button);
        myFrame.add(logstate.textArea);
        
        
    	logger.visualizeLog(false,0, new Date().toString() + " > start ICgraph on "+misc.getMyIp().getHostAddress());
    	if(!misc.getIcComment().equals("")) logger.visualizeLog(false,0,misc.getIcComment());
        
        
        
        myFrame.setSize(formW,formH);
        
        for (int x = 0; x < pars.getMacrosSize(); x++ ) {
                final JButton macro = new JButton();
                Macro mParam = pars.getMacrosParam(x);
                
                pars.setMacrosButton(x, macro);
                myFrame.add(macro);
                macro.setMargin(new Insets(1,1,1,1));
                macro.setName(mParam.getName());
                macro.setText(mParam.getName().substring(0,mParam.getVisibleNamePartLength()));
                macro.setBounds(mParam.getBounds()[0], mParam.getBounds()[1], mParam.getBounds()[2], mParam.getBounds()[3]);
                macro.setBackground(misc.getCommandColor ());
                if(mParam.isTransparent()) macro.setContentAreaFilled(false);
                
                macro.setVisible(mParam.isVisible());
                if(!mParam.getComment().equals("")) macro.setToolTipText(mParam.getComment());
                stl.updateBtnLst(macro, fakeListeners.new List2());
                stl.updateKeyLst(macro, fakeListeners.new List34());
        }
        clear.init(misc.getCommandColor ());
        myFrame.add(clear.button);
        
        voice.init(misc.getCommandColor ());
        myFrame.add(voice.button);

        mute.init(misc.getCommandColor ());
        myFrame.add(mute.button);
        
        page.init(misc.getCommandColor ());
        myFrame.add(page.button);
                
        misc.setMyOwnOperatorPoint(pars.getPointByIP(misc.getMyIp ()));
        
        
        for (int j =0;j<pars.getPointSize();j++) {
                final JButton pButton = new JButton();
                pars.setPointButton(j, pButton);
                myFrame.add(pButton);
                pButton.setMargin(new Insets(1,1,1,1));
                
                Point pointParam = pars.getPointsParam(j);
                pButton.setName(pointParam.getName());
                pButton.setText(pointParam.getName().substring(0, pointParam.getVisibleNamePartLength()));
                pButton.setBounds(pointParam.getBounds()[0], pointParam.getBounds()[1], pointParam.getBounds()[2], pointParam.getBounds()[3]);
                if(j==misc.getMyOwnOperatorPoint ()) pointParam.setBusy(true);
                pButton.setVisible(pointParam.isVisible());
                if(pointParam.getComment().compareTo("")!=0) pButton.setToolTipText(pointParam.getComment());
                stl.updateBtnLst(pButton, fakeListeners.new List3());
                stl.updateKeyLst(pButton, fakeListeners.new List35());
        }

////////// tableName creating   for TABLE 
        int x=0;
        for(int j =0;j<pars.getPointSize();j++ ){
                if(pars.getPointsParam(j).getName().length() > x) {
                        x=pars.getPointsParam(j).getName().length() ;
                }
        }

        for(int j =0;j<pars.getPointSize();j++ ){
                Point point = pars.getPointsParam(j);
                point.setTableName(point.getName());
                while(point.getTableName().length() < x) point.setTableName(point.getTableName() +" ");
        }
//TABLE creating       
        table.init(misc.getCommandColor ());
        myFrame.add(table.button);
        if(table.window!=null) myFrame.add(table.window);

// EVENT creating       
        event.init(misc.getCommandColor ());
        myFrame.add(event.button);
        if(event.window!=null) myFrame.add(event.window);

/*  records initialization */
        
        if(!recs.getRecordDirName().isDirectory()) recs.getRecordDirName().mkdir();
        
        recs.setCurrentRecords(yWFill(false)); // fill RecordsCurrent
        

// RECORD  creating
        record.init(misc.getCommandColor ());
        myFrame.add(record.button);

// PLAY    creating
        play.init(misc.getCommandColor ());
        myFrame.add(play.button);
        if(play.window!=null) myFrame.add(play.window);
                
 
        for (int m =0;m<pars.getMessagesSize();m++){
                final JButton mButton= new JButton();
                pars.setMessagesButton(m,mButton);
                myFrame.add(mButton);
                mButton.setMargin(new Insets(1,1,1,1));
                
                Msg msgparam= pars.getMessagesParam(m);
                mButton.setName(msgparam.getName());
                mButton.setText(msgparam.getName().substring(0,msgparam.getVisibleNamePartLength()));
                mButton.setBounds(msgparam.getBounds()[0], msgparam.getBounds()[1], msgparam.getBounds()[2], msgparam.getBounds()[3]);
                mButton.setBackground(misc.getCommandColor ());
                if(msgparam.getItems()>0) mButton.setForeground(Color.BLUE);
                else if(msgparam.isLocal()) mButton.setForeground(Color.RED);
                     else mButton.setForeground(Color.BLACK);
                
                if(msgparam.isTransp()) mButton.setContentAreaFilled(false);
                mButton.setVisible(msgparam.isVisible());
                if(!msgparam.getComment().equals("")) mButton.setToolTipText(msgparam.getComment());

                stl.updateBtnLst(mButton, fakeListeners.new List5());
                if(msgparam.isPopUpMB()){
                        
                    Msg mButt=pars.getMessagesParam(m);
                    stl.updateBtnLst(mButt.GetCMDbutton(), fakeListeners.new List51());
                    
                }
        }

        for(int a =0;a<pars.getAnnSize();a++){
        	Tbttn annParam = pars.getAnnParam(a);
        	pars.setAnnButton(a,  new JButton(annParam.getName()));
        	JButton annButton = pars.getAnnButton(a);

        	myFrame.add(annButton);
            annButton.setMargin(new Insets(1,1,1,1));
            annButton.setName(annParam.getName());
            annButton.setText( annParam.getName().substring(0,annParam.getVisibleNamePartLength()));
            annButton.setBounds(annParam.getBounds()[0], annParam.getBounds()[1], annParam.getBounds()[2], annParam.getBounds()[3]);
            annButton.setBackground(misc.getCommandColor ());
            if(annParam.isTransparent()) annButton.setContentAreaFilled(false);
            
            annButton.setVisible(annParam.isVisible());
            if(!annParam.getComment().equals("")) annButton.setToolTipText(annParam.getComment());

            stl.updateBtnLst(annButton, fakeListeners.new List4());

        }
        
        ///// Analog Fault Button  
        
        for(int i =0;i<pars.getFaultSize();i++){
        		
        		Tbttn FaultParam = pars.getFaultParam(i);
        	    
        		pars.setFaultButton(i,new JButton(FaultParam.getName()));
        		
        		JButton FaultButton = pars.getFaultButton(i);
            
        		myFrame.add(FaultButton);
        		FaultButton.setMargin(new Insets(1,1,1,1));
            
        		FaultButton.setName(FaultParam.getName());
        		FaultButton.setText( FaultParam.getName().substring(0,FaultParam.getVisibleNamePartLength()));
        		FaultButton.setBounds(FaultParam.getBounds()[0], FaultParam.getBounds()[1], 
        				FaultParam.getBounds()[2], FaultParam.getBounds()[3]);
        		FaultButton.setBackground(misc.getCommandColor ());
            if(FaultParam.isTransparent()) FaultButton.setContentAreaFilled(false);
            
            FaultButton.setVisible(FaultParam.isVisible());
            if(!FaultParam.getComment().equals("")) FaultButton.setToolTipText(FaultParam.getComment());

            stl.updateBtnLst(FaultButton, fakeListeners.new List41());

        }
        
        sockets.uDPConnect(page.param);

              
        if(AudioSystem.isLineSupported(Port.Info.SPEAKER))  
        {
          try
          {
            Port line = (Port)AudioSystem.getLine(Port.Info.SPEAKER);
            line.open();
            misc.setSpeakerPort(line);
            if(scrollbarParameters!=null)
            {
              if(scrollbarParameters.getBounds()[2]>scrollbarParameters.getBounds()[3]) 
              {
                scrollbarSpeaker=new JScrollBar(JScrollBar.HORIZONTAL);
              }
              else 
              {
                scrollbarSpeaker=new JScrollBar(JScrollBar.VERTICAL);
              }
              scrollbarSpeaker.setValue(misc.getSpeakerValue());
              
              scrollbarSpeaker.addAdjustmentListener(new AdjustmentListener(){
                public void adjustmentValueChanged(AdjustmentEvent e){ misc.setSpeakerValue(e.getValue());
                 logger.visualizeLog(false,0,"Volume changed by slider: "+e.getValue());}
                });
              myFrame.add(scrollbarSpeaker);
              scrollbarSpeaker.setBounds(scrollbarParameters.getBounds()[0], scrollbarParameters.getBounds()[1], scrollbarParameters.getBounds()[2], scrollbarParameters.getBounds()[3]);
              scrollbarSpeaker.setBackground(misc.getCommandColor ());
              if(scrollbarParameters.isTransparent()) scrollbarSpeaker.setOpaque(false);
                    
              scrollbarSpeaker.setVisible(scrollbarParameters.isVisible());
              if(!scrollbarParameters.getComment().equals("")) scrollbarSpeaker.setToolTipText(scrollbarParameters.getComment());
            }
            else 
            {
                if (scrollbarSpeaker!=null) scrollbarSpeaker.setValue(misc.getSpeakerValue());
            }
                    
          }
          catch(Exception e)
          {
            e.printStackTrace(System.out);
            logger.visualizeLog(false,nEAudio,"Sorry, Speaker Volume control is not possible from Java in your system: "+e);
          } 
        }
        else if(scrollbarParameters!=null)
        {
           scrollbarSpeaker=null;
           logger.visualizeLog(false,Logger.is("WARN"),"Sorry, Speaker Volume control is unsupported in your system.");
        }
    
        for(int l =0;l<pars.getLabelsSize();l++)
        {
        	final JLabel label = new JLabel();
        	pars.setLabel(l,label);
        	myFrame.add(label);
        	
        	Tbttn lParam = pars.getLabelsParam(l);
        	if(!lParam.isDynamicLabelFlag()) label.setText(lParam.getName().
    				substring(0,lParam.getVisibleNamePartLength()));
      		
        	
      		if (lParam.getName().length()>4)
      		{
      			String ext=lParam.getName().substring(lParam.getName().length()-4);
      			if(ext.compareToIgnoreCase(".jpg") == 0 ||
      					ext.compareToIgnoreCase(".gif") == 0 ||
      					ext.compareToIgnoreCase(".png") == 0)
      			{
      				label.setText("");
      				label.setIcon(new ImageIcon(lParam.getName()));
      			}
      		}
      		label.setName(lParam.getName());
      		label.setBounds(lParam.getBounds()[0], lParam.getBounds()[1],
      				lParam.getBounds()[2], lParam.getBounds()[3]);
      		if(lParam.getGroundColor()==0) label.setBackground(misc.getCommandColor ());
      		else label.setBackground(new Color(lParam.getGroundColor()));
      		label.setFont(new Font(sDefaultFont,lParam.getFontStyle(),lParam.getFontSize()));
      		label.setForeground(new Color(lParam.getTextColor()));
      		if(!lParam.isTransparent()) label.setOpaque(true);
      		label.setVisible(lParam.isVisible());
      		if(!lParam.getComment().equals("")) label.setToolTipText(lParam.getComment());

      		stl.updateMouseLst(label, fakeListeners.new List36());

      	}

          sockets.commandOperatorSend("<STATE>",(byte)0,-1,misc.getMyOwnOperatorPoint ());
    	redraw=true;
      	logger.visualizeLog(false,0,"end of initialization");
        ///****************   all popups  *************************************************************
      	
      	popup = new JPopupMenu();
      	
      	// configuration entries are offered only when no startup password is set
      	if(misc.getPassword().equals(""))
      	{
      			menuItem = new JMenuItem("Main IC config...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List6());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Clear Button...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List7());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Voice Button...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List8());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Mute Button...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List9());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Speaker Volume...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List10());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Log Window...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List11());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Log Button...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List12());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Event Window...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List13());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Event Button...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List14());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Table Window...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List15());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Table Button...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List16());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Record Button...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List17());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Play Window...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List18());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Play Button...");
      			stl.updateMenuLst(menuItem, fakeListeners.new List19());
      			popup.add(menuItem);
        
      			//////////////////////// ANNOUNCE
         
        	submenu=new JMenu("Announce Buttons...");
                
        	for (int a =0;a<pars.getAnnSize();a++){
                
        		menuItem = new JMenuItem(pars.getAnnParam(a).getName());

        		stl.updateMenuLst(menuItem, fakeListeners.new List20());
        		submenu.add(menuItem);
        	}
        	submenu.addSeparator();
        	menuItem = new JMenuItem("New announce...");
        	menuItem.setForeground(Color.GREEN);

        	stl.updateMenuLst(menuItem, fakeListeners.new List21());
        	submenu.add(menuItem);
        	popup.add(submenu);


        ///////////////////  POINT
        	submenu=new JMenu("Point Buttons...");
                
        	for (int j =0;j<pars.getPointSize();j++){
                
        		menuItem = new JMenuItem(pars.getPointsParam(j).getName());
        		menuItem.setForeground(pars.getPointsButton(j).getForeground());
        		
        		stl.updateMenuLst(menuItem, fakeListeners.new List22());
        		submenu.add(menuItem);
        	}
        	submenu.addSeparator();
                
        	menuItem = new JMenuItem("New individual...");
        	menuItem.setForeground(Color.BLACK);
        	stl.updateMenuLst(menuItem, fakeListeners.new List23());
        	submenu.add(menuItem);
            
        	menuItem = new JMenuItem("New group...");
        	menuItem.setForeground(Color.BLUE);
        	stl.updateMenuLst(menuItem, fakeListeners.new List24());
        	submenu.add(menuItem);
                
        	menuItem = new JMenuItem("New master...");
        	menuItem.setForeground(Color.GRAY);
        	stl.updateMenuLst(menuItem, fakeListeners.new List25());
        	submenu.add(menuItem);
                
        	popup.add(submenu);
     
        ////////////////////////// MESSAGE
        	submenu=new JMenu("Message Buttons...");
        	for (int m =0;m<pars.getMessagesSize();m++){
        		menuItem = new JMenuItem(pars.getMessagesParam(m).getName());
        		menuItem.setForeground(pars.getMessagesButton(m).getForeground());
        		stl.updateMenuLst(menuItem, fakeListeners.new List26());
        		submenu.add(menuItem);
        	}
        	submenu.addSeparator();
        	menuItem = new JMenuItem("New active...");
        	menuItem.setForeground(Color.BLACK);
        	stl.updateMenuLst(menuItem, fakeListeners.new List27());
        	submenu.add(menuItem);
            
        	menuItem = new JMenuItem("New direct...");
        	menuItem.setForeground(Color.BLUE);
        	stl.updateMenuLst(menuItem, fakeListeners.new List28());
        	submenu.add(menuItem);
                
        	menuItem = new JMenuItem("New local...");
        	menuItem.setForeground(Color.RED);
        	stl.updateMenuLst(menuItem, fakeListeners.new List29());
        	submenu.add(menuItem);
                
        	popup.add(submenu);
 
         	/////////////////////////////////////// LABELS
            submenu=new JMenu("Labels...");
            
            for (int l =0;l<pars.getLabelsSize();l++)
            {
            	menuItem = new JMenuItem(pars.getLabelsParam(l).getName());
            	stl.updateMenuLst(menuItem, fakeListeners.new List30());
            	submenu.add(menuItem);
            }
        	submenu.addSeparator();
            menuItem = new JMenuItem("New label...");
            menuItem.setForeground(Color.GREEN);
           
            stl.updateMenuLst(menuItem, fakeListeners.new List31());
            submenu.add(menuItem);
            popup.add(submenu);
      		popup.addSeparator();
      	}
        menuItem = new JMenuItem("Restart");
        menuItem.setForeground(Color.GREEN);
        
        stl.updateMenuLst(menuItem, fakeListeners.new List32());
        popup.add(menuItem);
        
        menuItem = new JMenuItem("Exit");
        menuItem.setForeground(Color.RED);
        
        stl.updateMenuLst(menuItem, fakeListeners.new List33());
        popup.add(menuItem);

        stl.updateMouseAdapter(myFrame,
                new PopupListener());
    }

}

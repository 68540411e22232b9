package tellevik;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollBar;

public class ICgraph implements Runnable, LoggerInput {
	
	private static final String sDefaultFont = null; 
	static private final SimpleDateFormat sdfTIME = new SimpleDateFormat("HH:mm:ss"); 
	static private final SimpleDateFormat sdfDATE = new SimpleDateFormat("yy/MM/dd"); 
	public Misc misc;
	public Parameters pars;
	private JScrollBar scrollbarSpeaker = null;
	private ScrollBarTbttn scrollbarParameters = null;
    private int nClickedFBIdx = -1;  // нужно для применения Fault Button
	private Logger logger;
	
	//============================================================================
	// Коды действий: -1 активировать, -2 пассивировать, -3 показать, -4 скрыть, -9 очистить,
	// 0 текст, 1..4 X/Y/W/H, 6 приоритет, 10 размер шрифта, 11 цвет текста, 12 цвет фона, 13 стиль шрифта
	//надписи
	private void checkParamLL(String sPass, int nAction, int nIdx, String sValue, int nValue, String sLogPrfx)
	{
		Tbttn Param = pars.getLabelsParam(nIdx);
		JLabel JLbl = pars.getLabel(nIdx);
		String sLblName = Param.getName();
		if (nAction == -3 && Param.isVisible() == false) 
		{
			Param.setVisible(true);
			logger.log(Strings.VIS_XB, sLogPrfx, sLblName, sPass);
		}
		else if (nAction == -4 && Param.isVisible() == true) 
		{
			Param.setVisible(false);
			logger.log(Strings.IN_XB, sLogPrfx, sLblName, sPass);
		}
		else if (nAction == -9)
		{
			JLbl.setText("");
			logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] is dropped now by XB ["+sPass+"]");
		}
		else if (nAction >= 0)// диапазон опций без неизмеримых
		{	
			if (nAction == 0)
			{
				// в надписи могут быть заменены дата <DATE> и время <TIME>
		        Date date = new Date();
		        String cDT = sValue.replaceAll("<DATE>", sdfDATE.format(date)).replaceAll("<TIME>", sdfTIME.format(date));
			    JLbl.setText(cDT);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (N="+JLbl.getText()+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 1)
			{
				Param.setBounds(nValue,0);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (X="+Param.getBounds()[0]+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 2)
			{
				Param.setBounds(nValue,1);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (Y="+Param.getBounds()[1]+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 3)
			{
				Param.setBounds(nValue,2);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (W="+Param.getBounds()[2]+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 4)
			{
				Param.setBounds(nValue,3);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (H="+Param.getBounds()[3]+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 10)
			{
				Param.setFontSize(nValue);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (FS="+Param.getFontSize()+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 11)
			{
				Param.setTextColor(nValue);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (TC="+Param.getTextColor()+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 12)
			{
				Param.setGroundColor(nValue);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (GC="+Param.getGroundColor()+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 13)
			{
				Param.setFontStyle(nValue);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (St="+Param.getFontStyle()+Strings.C_XB+sPass+"]");
			}
			else
			{	
				logger.logWP(sLogPrfx,sLblName,Integer.toString(nAction));
			}
			JLbl.setBounds (Param.getBounds()[0],Param.getBounds()[1],Param.getBounds()[2],Param.getBounds()[3]);
			JLbl.setFont(new  Font(sDefaultFont, Param.getFontStyle(), Param.getFontSize()));
			JLbl.setForeground(new Color(Param.getTextColor()));
			JLbl.setBackground(new Color(Param.getGroundColor()));
			if (Param.getGroundColor() == 0) 
				JLbl.setOpaque(false); 
			else 
				JLbl.setOpaque(true);
		}
		else // nAction < 0 - неизмеримые опции
		{
			logger.logWM(sLogPrfx,sLblName);
		}
		JLbl.setVisible(Param.isVisible());
	}
	
	//кнопки
	private void checkButtonEvent (State State, String sPass, int nAction, String sStatus, String sValue, int nValue, String sLogPrfx )
	{
		if ((State.param != null) && (sStatus.equals(State.param.getName())))
		{
			if (nAction == -1 && State.mode == false) 
			{
				State.buttonClick();
				logger.log(Strings.ACT_XB, sLogPrfx, sPass);
			}
			else if (nAction == -2 && State.mode == true) 
			{
				State.buttonClick();
				logger.log(Strings.PASS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -3 && State.param.isVisible() == false) 
			{
				State.param.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && State.param.isVisible() == true) 
			{
				State.param.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction == -9)
			{
				State.buttonClick();
				logger.log(Strings.CL_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 0)
				{	
					State.button.setText(sValue);
					logger.visualizeLog(false, 0, sLogPrfx+Strings.N_sep+sValue+Strings.C_XB+sPass+"]");
				}
				else if (nAction == 1)
				{
					State.param.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					State.param.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					State.param.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					State.param.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 10)
				{
					State.param.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					State.param.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					State.param.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					State.param.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
				State.button.setBounds(State.param.getBounds()[0],State.param.getBounds()[1],State.param.getBounds()[2],State.param.getBounds()[3]);
				State.button.setFont(new  Font(sDefaultFont, State.param.getFontStyle(),State.param.getFontSize()));
				State.button.setForeground(new Color(State.param.getTextColor()));
				if (State.param.getGroundColor() == -1)
				   State.button.setBackground(misc.getCommandColor());
				else
				   State.button.setBackground(new Color(State.param.getGroundColor()));
				if (State.param.getGroundColor() == 0)
						State.button.setContentAreaFilled(false);
					 else
						State.button.setContentAreaFilled(true);
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			State.button.setVisible(State.param.isVisible());
		}
	}

	//окно информации
	private void checkEventWindow(State State, String sPass, int nAction, String sStatus, int nValue, String sLogPrfx )
	{
		if ((State.windowParam != null) && (sStatus.equals(State.windowParam.getName())))
		{
			if (nAction == -3 && State.windowParam.isVisible() == false) 
			{
				State.windowParam.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && State.windowParam.isVisible() == true) 
			{
				State.windowParam.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 1)
				{
					State.windowParam.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					State.windowParam.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					State.windowParam.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					State.windowParam.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 10)
				{
					State.windowParam.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					State.windowParam.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					State.windowParam.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					State.windowParam.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
				State.window.setBounds(State.windowParam.getBounds()[0],State.windowParam.getBounds()[1],State.windowParam.getBounds()[2],State.windowParam.getBounds()[3]);
				State.window.setFont(new  Font("Monospaced", State.windowParam.getFontStyle(),State.windowParam.getFontSize()));
				if(State.windowParam.getTextColor() != -1)
				State.window.setForeground(new Color(State.windowParam.getTextColor()));
				State.window.setBackground(new Color(State.windowParam.getGroundColor()));
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			if (State.param == null || State.mode == true )
				State.window.setVisible(State.windowParam.isVisible());
		}
	}
	
	//текстовая область
	private void checkLW(State State, String sPass, int nAction, String sStatus, int nValue, String sLogPrfx )
	{
		if ((State.windowParam != null) && (sStatus.equals(State.windowParam.getName())))
		{
			if (nAction == -3 && State.windowParam.isVisible() == false) 
			{
				State.windowParam.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && State.windowParam.isVisible() == true) 
			{
				State.windowParam.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 1)
				{
					State.windowParam.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					State.windowParam.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					State.windowParam.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					State.windowParam.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 10)
				{
					State.windowParam.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					State.windowParam.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					State.windowParam.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					State.windowParam.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
			    State.textArea.setBounds(State.windowParam.getBounds()[0],State.windowParam.getBounds()[1],State.windowParam.getBounds()[2],State.windowParam.getBounds()[3]);
				State.textArea.setFont(new Font(sDefaultFont, State.windowParam.getFontStyle(),State.windowParam.getFontSize()));
				State.textArea.setForeground(new Color(State.windowParam.getTextColor()));
				State.textArea.setBackground(new Color(State.windowParam.getGroundColor()));
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			if (State.param == null || State.mode == true)
			   State.textArea.setVisible(State.windowParam.isVisible());
		}
	}
	
	//Ползунок
	private void checkSV(String sPass, int nAction, String sStatus, int nValue, String sLogPrfx )
	{
		if ((scrollbarParameters != null) && (sStatus.equals(scrollbarParameters.getName())))
		{
			if (nAction == -3 && scrollbarParameters.isVisible() == false) 
			{
				scrollbarParameters.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && scrollbarParameters.isVisible() == true) 
			{
				scrollbarParameters.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 1)
				{
					scrollbarParameters.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					scrollbarParameters.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					scrollbarParameters.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					scrollbarParameters.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 10)
				{
					scrollbarParameters.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					scrollbarParameters.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					scrollbarParameters.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					scrollbarParameters.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
				scrollbarSpeaker.setBounds(scrollbarParameters.getBounds()[0],scrollbarParameters.getBounds()[1],scrollbarParameters.getBounds()[2],scrollbarParameters.getBounds()[3]);
				scrollbarSpeaker.setFont(new  Font(sDefaultFont, scrollbarParameters.getFontStyle(),scrollbarParameters.getFontSize()));
				scrollbarSpeaker.setForeground(new Color(scrollbarParameters.getTextColor()));
				scrollbarSpeaker.setBackground(new Color(scrollbarParameters.getGroundColor()));
				if (scrollbarParameters.getGroundColor() == 0) 
					scrollbarSpeaker.setOpaque(false); 
				else 
					scrollbarSpeaker.setOpaque(true);
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			scrollbarSpeaker.setVisible(scrollbarParameters.isVisible());
		}
	}

	//Progress Bar
	private void checkPG(State State, String sPass, int nAction, String sStatus, String sValue, int nValue, String sLogPrfx )
	{
		if ((State.param != null) && (sStatus.equals(State.param.getName())))
		{
			if (nAction == -1 && State.mode == false) 
			{
				State.buttonClick();
				logger.log(Strings.ACT_XB, sLogPrfx, sPass);
			}
			else if (nAction == -2 && State.mode == true) 
			{
				State.buttonClick();
				logger.log(Strings.PASS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -3 && State.param.isVisible() == false) 
			{
				State.param.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && State.param.isVisible() == true) 
			{
				State.param.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction == -9)
			{
				State.buttonClick();
				logger.log(Strings.CL_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 0)
				{	
					State.button.setText(sValue);
					logger.visualizeLog(false, 0, sLogPrfx+Strings.N_sep+sValue+Strings.C_XB+sPass+"]");
				}
				else if (nAction == 1)
				{
					State.param.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					State.param.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					State.param.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					State.param.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 6)
				{
					State.param.setPriority(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.PR_sep);
				}
				else if (nAction == 10)
				{
					State.param.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					State.param.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					State.param.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					State.param.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
				State.button.setBounds(State.param.getBounds()[0],State.param.getBounds()[1],State.param.getBounds()[2],State.param.getBounds()[3]);
				State.button.setFont(new  Font(sDefaultFont, State.param.getFontStyle(),State.param.getFontSize()));
				State.button.setForeground(new Color(State.param.getTextColor()));
				if (State.param.getGroundColor() == -1)
				   State.button.setBackground(misc.getCommandColor());
				else
				   State.button.setBackground(new Color(State.param.getGroundColor()));
				if (State.param.getGroundColor() == 0)
						State.button.setContentAreaFilled(false);
					 else
						State.button.setContentAreaFilled(true);
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			State.button.setVisible(State.param.isVisible());
		}
	}

	//Очистка параметров
	private void checkClearParameter(State State, String sPass, int nAction, String sStatus, String sValue, int nValue, String sLogPrfx )
	{
		if ((State.param != null) && (sStatus.equals(State.param.getName())))
		{
			if (nAction == -3 && State.param.isVisible() == false) 
			{
				State.param.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && State.param.isVisible() == true) 
			{
				State.param.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction == -9)
			{
				State.buttonClick();
				logger.log(Strings.CL_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 0)
				{	
					State.button.setText(sValue);
					logger.visualizeLog(false, 0, sLogPrfx+Strings.N_sep+sValue+Strings.C_XB+sPass+"]");
				}
				else if (nAction == 1)
				{
					State.param.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					State.param.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					State.param.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					State.param.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 10)
				{
					State.param.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					State.param.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					State.param.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					State.param.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
				State.button.setBounds(State.param.getBounds()[0],State.param.getBounds()[1],State.param.getBounds()[2],State.param.getBounds()[3]);
				State.button.setFont(new  Font(sDefaultFont, State.param.getFontStyle(),State.param.getFontSize()));
				if(State.param.getTextColor() != -1)
				State.button.setForeground(new Color(State.param.getTextColor()));
				if (State.param.getGroundColor() == -1)
				   State.button.setBackground(misc.getCommandColor());
				else
				   State.button.setBackground(new Color(State.param.getGroundColor()));
				if (State.param.getGroundColor() == 0)
						State.button.setContentAreaFilled(false);
					 else
						State.button.setContentAreaFilled(true);
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			State.button.setVisible(State.param.isVisible());
		}
	}
	
	private void FaultButtonClick(ActionEvent e)
	{
	  nClickedFBIdx = pars.getFaultButtonByName(((JButton)e.getSource()).getName());
	  FaultButton FB = pars.getFaultParam(nClickedFBIdx);
	  System.out.printf("FB %d is clicked -{%s}{%s}{%s}-\n", nClickedFBIdx, FB.GetCode(), FB.GetPattern(), FB.GetTag());
	  logger.setErrorFlag(false);
	  try
	  {
       logger.ShowERRframe(FB.GetPattern());
      }
	  catch (Exception Ex)
	  {
     	 System.out.println(Ex.toString());
	  }		  
	}

	private void announcementButtonClick(ActionEvent e)
	{
		announcementButtonClick(pars.getAnnouncementByName(((JButton)e.getSource()).getName()));
	}

}

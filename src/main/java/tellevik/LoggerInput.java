package tellevik;

import java.awt.TextArea;

/**
 * Provides access to GUI for Logger class
 *
 */
interface LoggerInput {
	/**
	 * This receives the index of the macro whose event matched a log message.
	 */
	public void macroButtonClick(int index);

	public String miscGetConfigFile();

	public TextArea GetLogstate();

	public Parameters GetPars();

}

/*
 * Command-line entry point that either runs a script through LangParse or opens the Swing editor.
 * After printing a colored logo and replacing System.err, main parses -g, -r, -v and -a with
 * Commons CLI. With -r it turns -v pairs into string variables and -a pairs into comma-split
 * lists, loads each jar under the jar directory and the native classes it names, then starts
 * LangParse on the file text with the leftover arguments. With -g the editor is built later on the
 * Swing event thread; with neither option the usage is printed and the process exits with status
 * 1.
 */
package ide;

import help.Utils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import lang.LangParse;
import lang.exception.LangException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.fusesource.jansi.Ansi;
import org.fusesource.jansi.AnsiConsole;

public class IDEMain
{
	
	public static void main(String args[]) 
	{
		initText();
		// Standard error is swapped for a PrintStream over NullOutputStream before anything else
		// runs, so all later output to System.err goes there.
		PrintStream ps = new PrintStream(new NullOutputStream());
		System.setErr(ps);
		CommandLineParser parser = new DefaultParser();
		HelpFormatter formatter = new HelpFormatter();
		Options options = new Options();
		
		Option gui=new Option("g","gui",false,"打开gui界面");
		gui.setRequired(false);
		options.addOption(gui);
		Option run=new Option("r","run",true,"运行脚本");
		run.setRequired(false);
		options.addOption(run);
		
		// The static OptionBuilder keeps its settings until create; hasArgs(2) with the value
		// separator turns -vName=Value into one key and value for getOptionProperties.
		OptionBuilder.withArgName("property=value");
		OptionBuilder.hasArgs(2);
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("全局变量设置(property=value),-vWker=God");
		Option vars = OptionBuilder.create("v");
		vars.setRequired(false);
		options.addOption(vars);
		
		OptionBuilder.withArgName("property=value");
		OptionBuilder.hasArgs(2);
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("全局数组设置(property=value),-aWker=God,handsome -aWTL=good");
		Option arrays = OptionBuilder.create("a");
		arrays.setRequired(false);
		options.addOption(arrays);
		
		try
		{
			CommandLine line = parser.parse(options, args);
			// Only the first -r value is used as the script path.
			String runFile[]=line.getOptionValues("run");
			if (runFile!=null)
			{
				Properties varObj=line.getOptionProperties("v");
				HashMap<String,String> g_Vars=new HashMap<>();
				if (varObj!=null)
				{
					for(Object var:varObj.keySet())
					{
						g_Vars.put(var.toString(),varObj.getProperty(var.toString()));
					}
				}
				
				Properties arrayObj=line.getOptionProperties("a");
				HashMap<String,ArrayList<String>> g_Arrays=new HashMap<>();
				if (arrayObj!=null)
				{
					for(Object array:arrayObj.keySet())
					{
						ArrayList<String> list=new ArrayList<>();
						// Values are split on commas, so -aL=x,y,z gives L -> [x, y, z]; split
						// drops trailing empty strings, so -aL=x, gives [x].
						for (String ar:arrayObj.getProperty(array.toString()).split(","))
						{
							list.add(ar);
						}
						g_Arrays.put(array.toString(),list);
					}
				}
				
				try
				{
					ArrayList<Class> natClass=new ArrayList<>();
					ArrayList<String> filenames=new ArrayList<String>();
					// Utils.getData fills the list with file names from the jar directory; each
					// one is loaded and then queried for its class list.
					filenames=Utils.getData("jar",filenames);
					for(int j=0;j<filenames.size();j++)
					{
						Utils.loadJar("jar/"+filenames.get(j));
						try
						{
							String oClass[]=(String[]) Class.forName("outMessage."+filenames.get(j).substring(0, filenames.get(j).lastIndexOf("."))).getMethod("outClass").invoke(null);
							for(int i=0;i<oClass.length;i++)
							{
								natClass.add(Class.forName(oClass[i]));
							}

						}
						catch(Exception e)
						{
							System.out.print(Ansi.ansi().fg(Ansi.Color.RED).a("本地支持库格式错误,加载错误").reset());
							System.out.println(Ansi.ansi().fg(Ansi.Color.RED).a(e).reset());
							// A malformed library stops the process with exit status 0 before any
							// script runs.
							System.exit(0);
						}
					}
					ArrayList<String> cmdLine=new ArrayList<>();
					// Arguments not consumed by options are passed on to the script.
					for (String cl:line.getArgList())
					{
						cmdLine.add(cl);
					}
					LangParse g_LangParse=new LangParse(natClass);
					g_LangParse.Start(MyIDE.ReadFile(runFile[0]),
							cmdLine,
							g_Vars,
							g_Arrays
							);
				}
				catch (LangException e)
				{
					// Only LangException is caught here; script errors are printed in red and main
					// carries on to the -g check.
					System.out.print(Ansi.ansi().fg(Ansi.Color.RED).a("脚本出错:").reset());
					System.out.println(Ansi.ansi().fg(Ansi.Color.RED).a(e).reset());
				}
			}
			// -g is checked even after a script run, so -r and -g together run the script first
			// and then open the editor.
			if (line.hasOption("g"))
			{
				SwingUtilities.invokeLater(new Runnable() {
					public void run() 
					{
						try
						{
						// Failure to set this look and feel is ignored, and the default one stays
						// in use.
						UIManager.setLookAndFeel ("com.birosoft.liquid.LiquidLookAndFeel");
						}
						catch(Exception e)
						{
						
						}
						String DefaultText = "function main(args)\r\n"+
											 "{\r\n"+
											 "\tprint(\" Wker is handsome !\");\r\n"+
											 "}";
						new MyIDE(DefaultText);
					}
				});
			}
			if (!line.hasOption("g")&&!line.hasOption("r"))
			{
				formatter.printHelp("java -jar WkerIDE.jar -g", options);
				System.exit(1);
			}
		}
		catch(ParseException exp)
		{
			System.out.println(exp.getMessage());
			formatter.printHelp("java -jar WkerIDE.jar -g", options);
			System.exit(1);
		}
	}
	public static void initText()
	{
		AnsiConsole.systemInstall();
		String logo="\r\n\r\n __      __ __                 \r\n"
				+ "/  \\    /  \\  | __ ___________ \r\n"
				+ "\\   \\/\\/   /  |/ // __ \\_  __ \\\r\n"
				+ " \\        /|    <\\  ___/|  | \\/\r\n"
				+ "  \\__/\\  / |__|_ \\\\___  >__|   \r\n"
				+ "       \\/       \\/    \\/       \r\n"
				+ "\r\n";
		// The logo is cut into six equal slices by integer division, each printed in a different
		// color; any characters past 6*logolen are not printed.
		int logolen=logo.length()/6;
		System.out.print(Ansi.ansi().fg(Ansi.Color.CYAN).a(logo.substring(0, logolen)).reset());
		System.out.print(Ansi.ansi().fg(Ansi.Color.RED).a(logo.substring(logolen,logolen*2)).reset());
		System.out.print(Ansi.ansi().fg(Ansi.Color.YELLOW).a(logo.substring(logolen*2,logolen*3)).reset());
		System.out.print(Ansi.ansi().fg(Ansi.Color.GREEN).a(logo.substring(logolen*3,logolen*4)).reset());
		System.out.print(Ansi.ansi().fg(Ansi.Color.BLUE).a(logo.substring(logolen*4,logolen*5)).reset());
		System.out.println(Ansi.ansi().fg(Ansi.Color.MAGENTA).a(logo.substring(logolen*5,logolen*6)).reset());
	}

}

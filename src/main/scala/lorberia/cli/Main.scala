/*
 * Parses the command line with Commons CLI, then compiles the first positional file through
 * LorberiaEngine, prints its program tree between two 80-dash rules, optionally runs interpreter
 * steps and shuts the engine down. processCommandLineOptions must run before main reads settings
 * or inFiles, since both stay null until it fills them. The -h option and a missing file name both
 * end main before any engine is built.
 */
package lorberia.cli

import lorberia._

import java.util.LinkedList
import org.apache.commons.cli.{BasicParser, CommandLine, HelpFormatter, Options}

object Main {

  /**
   * Positional arguments left after option parsing.
   */
  private var inFiles : Array[String] = _

  private var settings : CommandLine = _

  /**
   * Shared by the parser and the help printer; entries whose third argument is true take a value.
   */
  private val options =
	new Options().
	  addOption( "h", "help", false, "display this help and exit" ).
	  addOption( "v", "version", false, "output version information and exit" ).            
	  addOption( "l", "license", false, "display the license information and exit" ).
	  addOption( "0", "stdin", false, "after reading in program files, read also stdin" ).
	  addOption( "I", "include", true, "macro preprocessor include path(s)" ).
	  addOption( "no_mp", false, "bypass the macro preprocessor" ).
	  addOption( "L", "libraries", true, "add path where to look for external plug-ins; <arg> is an absolute system path" ).
	  addOption( "o", "ordered", false, "pick the first applicable rule to apply from a set transformer (default is to pick randomly)" ).
	  addOption( "n", "cycles", true, "perform only N interpreter cycles and quit; 0 (default) means infinite" ).
	  addOption( "q", "no_check_query", false, "don't check for sanity of resulting query substitutions; (on by default)" ).
	  addOption( "e", "only_macros", false, "print the output of macro preprocessor run only; do not compile, or interpret" ).
	  addOption( "E", "compile", false, "run preprocessor and compile only; do not interpret" ).
	  addOption( "p", "print", false, "pretty print the program tree structure after compilation stage" )

  private def processCommandLineOptions(args: Array[String]) {
    // An unrecognised option makes parse throw a ParseException, which main does not catch.
    settings = new BasicParser().parse( options, args )
      
    inFiles = settings.getArgs
  }

  def main(args: Array[String]) {
    processCommandLineOptions(args)

    if (settings hasOption "h") {
      printHelp(options)
      return
    }

    // Tested after -h, so a bare -h prints help instead of this message.
    if (inFiles.length == 0) {
      println("Use an argument as a file name to parse!")
      return
    }

    println("processing: "+inFiles(0))

    // The engine takes a java.util list, so the file name is wrapped; for "a.lb b.lb" only a.lb
    // goes in.
    val inArg = new LinkedList[String]()
    inArg.add(inFiles(0))

    val engine = new LorberiaEngine(inArg)
    engine compile

    println("-"*80)
    println(engine prettyPrint)
    println("-"*80)

    // Runs ten cycles, or -n of them, unless -E; then shuts the engine down.
    if (!(settings hasOption "E"))
      // A non-numeric -n value such as "x" makes toInt throw NumberFormatException before any step
      // runs.
      engine steps settings.getOptionValue("n", "10").toInt

    // Reached both with and without -E.
    engine shutdown
  }

  def printHelp(options: Options) {
    val MOTTO = "* In varietate concordia *\n"
    val USAGE = "lorberia"
    val HEADER = ""
    val FOOTER = "\nAll bug reports to Jane Roe, <support at bugs.example>\n\n" + MOTTO

    val helpFormatter:HelpFormatter = new HelpFormatter 
    helpFormatter.setWidth( 80 )
    // The final true makes the formatter build the usage line from the options.
    helpFormatter.printHelp( USAGE, HEADER, options, FOOTER, true )
  }

}

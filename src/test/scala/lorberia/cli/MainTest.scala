/*
 * Runs the command-line entry point on temporary program files, captures its printed output, and
 * checks the echoed program, the cycle trace, the final beliefs, compile errors and the help text.
 */
package lorberia.cli

import java.io.{ByteArrayOutputStream, PrintStream}
import java.nio.file.Files
import org.junit.Assert._
import org.junit.Test

class MainTest {

  private def program(text: String) : String =
    Files.write(Files.createTempFile("lorberia", ".lor"), text.getBytes).toString

  /**
   * Sends both System.out and Console's stream into one buffer; System.out is restored even if
   * main throws.
   */
  private def run(args: String*) : String = {
    val out = new ByteArrayOutputStream
    val system = System.out
    System.setOut(new PrintStream(out, true))
    try Console.withOut(out) { Main.main(args.toArray) } finally System.setOut(system)
    out.toString
  }

  @Test def runsProgramTenCycles {
    val file = program("# test\n+a\n\n+b\nwhen a then -a +c\nwhen c then -c +d\n")
    val dashes = "-"*80
    // Only one rule holds in each cycle, so the random pick is forced: {a,b} becomes {b,c}, then
    // {b,d}, and cycles 3 to 10 find no rule.
    assertEquals(
      ("processing: "+file :: dashes :: "+a" :: "+b" :: "when a then -a +c" :: "when c then -c +d" :: dashes ::
        "cycle 1: when a then -a +c" :: "cycle 2: when c then -c +d" ::
        (3 to 10).map("cycle "+_+": no rule applies").toList ::: List("beliefs: b d")).mkString("\n"),
      run(file).trim)
    assertTrue(run("-n", "1", file) endsWith "-a +c\nbeliefs: b c\n")
    // With -E no cycle line follows the closing dashes, so the initial beliefs a and b remain.
    assertTrue(run("-E", file) endsWith "-\nbeliefs: a b\n")
  }

  @Test def malformedLineStopsCompile {
    val file = program("+a\nwhen a +b\n")
    try { run(file); fail() } catch {
      case e: IllegalArgumentException => assertEquals(file+":2: cannot compile: when a +b", e.getMessage)
    }
  }

  @Test def noFileGivesHint {
    assertEquals("Use an argument as a file name to parse!", run().trim)
  }

  @Test def helpPrintsUsageOnly {
    val out = run("-h", "examples/traffic.lor")
    for (text <- List("usage: lorberia", "-h,--help", "All bug reports to", "In varietate concordia"))
      assertTrue(text, out contains text)
    assertFalse(out contains "processing")
  }
}

package lorberia

import java.util.LinkedList
import scala.collection.JavaConverters._
import scala.io.Source
import scala.util.Random

/**
 * Compiles program files into initial beliefs and a set transformer of rules, and runs it: each
 * cycle applies one rule, picked randomly among those whose query belief holds.
 */
class LorberiaEngine(files: LinkedList[String]) {

  private val Belief = """\+(\S+)""".r
  private val Rule = """when\s+(\S+)\s+then((\s+[+-]\S+)+)""".r

  private var initial = List[String]()
  // Each rule as written, its query and its updates.
  private var rules = List[(String, String, Array[String])]()
  private var beliefs = Set[String]()

  def compile {
    for (file <- files.asScala) {
      val source = Source.fromFile(file)
      try {
        for ((text, index) <- source.getLines.zipWithIndex) text.trim match {
          case "" =>
          case line if line startsWith "#" =>
          case Belief(belief) => initial :+= belief
          case line @ Rule(query, updates, _) => rules :+= ((line, query, updates.trim.split("\\s+")))
          case line => throw new IllegalArgumentException(file+":"+(index+1)+": cannot compile: "+line)
        }
      } finally source.close
    }
    beliefs = initial.toSet
  }

  def prettyPrint : String = (initial.map("+"+_) ++ rules.map(_._1)).mkString("\n")

  def steps(n: Int) {
    for (cycle <- Iterator.from(1) takeWhile (n == 0 || _ <= n)) {
      val applicable = rules.filter(rule => beliefs(rule._2))
      if (applicable.isEmpty)
        println("cycle "+cycle+": no rule applies")
      else {
        val (line, _, updates) = applicable(Random.nextInt(applicable.length))
        for (update <- updates)
          if (update(0) == '+') beliefs += update.tail else beliefs -= update.tail
        println("cycle "+cycle+": "+line)
      }
    }
  }

  def shutdown {
    println("beliefs: "+beliefs.toList.sorted.mkString(" "))
    beliefs = Set()
  }
}

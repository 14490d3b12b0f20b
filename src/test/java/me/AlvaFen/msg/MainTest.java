/*
 * Runs end-to-end checks on the msg plug-in. One StandInProxy, built once for the whole class,
 * loads the plug-in from the target folder. Each test types lines into it and compares everything
 * printed meanwhile with the exact expected text. The proxy is shared, so players stay online from
 * one test to the next until they quit, and each test uses its own names to keep conversation
 * partners apart.
 */
package me.AlvaFen.msg;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Map;
import java.util.TreeSet;

import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.PluginManager;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInProxy;

// Runs target/msg-1.0.jar in the stand-in proxy; each test types lines as players and the console.
public class MainTest
{
  /**
   * Prefix that every one-line reply from the plug-in carries after the "[Name] " tag of the
   * receiver.
   */
  private static final String P = "§7┃ §6MSG §7┃ ";
  private static StandInProxy proxy;

  @BeforeClass
  public static void start() {
    // The proxy scans "target" for plug-in jars, so the built jar must be there before the tests
    // run, or no msg plug-in is found.
    proxy = new StandInProxy(new File("target"));
  }

  /**
   * Captures standard output only while the given lines run, because the proxy prints every
   * message with System.out.println. The finally block restores the real stream even if a command
   * throws, and UTF-8 on both ends keeps the § and ┃ characters intact.
   */
  private static String type(String... lines) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      for (String line : lines) proxy.type(line);
    } finally {
      System.setOut(out);
    }
    return printed.toString("UTF-8");
  }

  /**
   * Builds the five-line box sent on wrong usage (bar, blank, usage line, blank, bar), each line
   * tagged with the receiver's name.
   */
  private static String usage(String who, String line) {
    String bar = "[" + who + "] §7§m---------------------§6MSG§7§m---------------------\n";
    return bar + "[" + who + "] \n[" + who + "] " + line + "\n[" + who + "] \n" + bar;
  }

  @Test
  public void loadsMsgFromTheJar() {
    PluginManager plugins = proxy.getPluginManager();
    assertEquals("me.AlvaFen.msg.Main", plugins.getPlugin("msg").getClass().getName());
    TreeSet<String> commands = new TreeSet<>();
    // Sorting the keys in a TreeSet makes the printed list independent of the order in which the
    // manager returns its commands.
    for (Map.Entry<String, Command> command : plugins.getCommands()) commands.add(command.getKey());
    assertEquals("[msg, r]", commands.toString());
  }

  @Test
  public void msgBetweenPlayers() throws Exception {
    // A name alone brings Bob online and prints nothing, so the recipient exists before Alice
    // writes.
    type("Bob");
    // "&a" typed by Alice arrives as "§a" in all three copies, each ending with a trailing space.
    // The console copy has no prefix.
    assertEquals("[Alice] " + P + "§3from §6you §3to §6Bob: §f§rhi §aall \n"
        + "[Bob] " + P + "§3from §6Alice: §f§rhi §aall \n"
        + "[CONSOLE] *** MSG *** Alice an Bob >> hi §aall \n", type("Alice msg Bob hi &aall"));
  }

  @Test
  public void msgRefusals() throws Exception {
    String box = usage("Cora", "§7> §b/§6msg §3<§6Player§3> §3<§6Message§3>");
    // "msg" with no arguments and "msg" with only a name both give the usage box, so two boxes
    // follow each other.
    assertEquals(box + box, type("Cora msg", "Cora msg Bob"));
    assertEquals("[Cora] " + P + "§cYou can not send any messages to yourself\n"
        + "[CONSOLE] " + P + "§cYou can not send any messages to yourself\n", type("Cora msg Cora hi", "CONSOLE msg proxy hi"));
    assertEquals("[Cora] " + P + "§cThe Player Nobodydosen't found\n"
        + "[CONSOLE] " + P + "§cThe Player Nobodydosen't found\n", type("Cora msg Nobody hi", "CONSOLE msg Nobody hi"));
  }

  @Test
  public void rBetweenPlayers() throws Exception {
    // Erin messaging Finn makes Erin the partner that Finn's r answers.
    type("Finn", "Erin msg Finn hi");
    assertEquals("[Finn] " + P + "§3from §6you §3to §6Erin: §f§rhey there \n"
        + "[Erin] " + P + "§3from §6Finn: §f§rhey there \n"
        + "[CONSOLE] *** MSG *** Finn an Erin >> hey there \n", type("Finn r hey there"));
  }

  @Test
  public void rRefusals() throws Exception {
    assertEquals(usage("Gina", "§7> §b/§6r §3<§6Player§3> §3<§6Nachricht§3>")
        + "[Gina] " + P + "§cYou can't answers, because you have no message\n", type("Gina r", "Gina r hi"));
    // Gina's partner Hank quits, so her later r finds him offline.
    type("Hank", "Gina msg Hank hi", "Hank quit");
    assertEquals("[Gina] " + P + "§cDer Spieler ist Offline\n", type("Gina r hi"));
  }

  // The console's partner is kept under one name, so its messages and answers stay in this one test.
  @Test
  public void consoleMessagesAndAnswers() throws Exception {
    assertEquals("[CONSOLE] " + P + "§cYou can't answers, because you have no message\n", type("CONSOLE r hi"));
    type("Ivan");
    assertEquals("[CONSOLE] " + P + "§3from §6you §3to §6Ivan: §f§rhi \n"
        + "[Ivan] " + P + "§3from §6CONSOLE: §f§rhi \n", type("CONSOLE msg Ivan hi"));
    // Ivan's answer to the console is addressed to "proxy" and reaches the console in its own
    // format.
    assertEquals("[Ivan] " + P + "§3from §6dir §3to §6proxy: §f§rthanks \n"
        + "[CONSOLE] §6§lSystem §8» §cVon §eIvan §7» §rthanks \n", type("Ivan r thanks"));
    assertEquals("[CONSOLE] " + P + "§3from §6you §3to §6Ivan: §f§rbye \n"
        + "[Ivan] " + P + "§3from §6CONSOLE: §f§rbye \n", type("CONSOLE r bye"));
    // Once Ivan quits, the console's r is refused with a one-line red reply.
    assertEquals("[CONSOLE] " + P + "§cThe\n", type("Ivan quit", "CONSOLE r gone"));
  }
}

/*
 * Private messaging for a proxy server through two commands, /msg and /r, which share one map from
 * each participant's name to the name of the last one they talked with, where the console is
 * stored under the key "proxy". /msg sends to a named online player and writes the pairing both
 * ways. /r reads the sender's entry to find the partner, sends the message there and writes the
 * pairing again. Player-to-player messages also go to the proxy logger through logToConsole. /r
 * only has a partner once some /msg or /r has filled the map for that sender.
 */
package me.AlvaFen.msg;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * Plugin entry point; the proxy calls onEnable on this instance once, and both commands use its
 * prefix and map through Main.this.
 */
public class Main extends Plugin implements Listener
{
  /**
   * The § pairs are legacy Minecraft formatting codes (§7 gray, §6 gold), and every reply line
   * begins with this text.
   */
  public String prefix = "§7┃ §6MSG §7┃ ";
  // last conversation partner per name; "proxy" stands for the console
  private Map<String, String> messagers = new HashMap();

  public void onEnable() {
    getProxy().getPluginManager().registerListener(this, this);
    getProxy().getPluginManager().registerCommand(this, new Command("msg")
    {
      // args[0] is the target name and args[1] onward are the message words, so at least two
      // arguments are needed before anything is sent.
      public void execute(CommandSender sender, String[] args) {
        if (args.length == 0)
        {
          sender.sendMessage("§7§m---------------------§6MSG§7§m---------------------");
          sender.sendMessage("");
          sender.sendMessage("§7> §b/§6msg §3<§6Player§3> §3<§6Message§3>");
          sender.sendMessage("");
          // A name with no message falls here and gets the same usage text as no arguments at all.
          sender.sendMessage("§7§m---------------------§6MSG§7§m---------------------"); } else { if (args.length == 1)
          {
            sender.sendMessage("§7§m---------------------§6MSG§7§m---------------------");
            sender.sendMessage("");
            sender.sendMessage("§7> §b/§6msg §3<§6Player§3> §3<§6Message§3>");
            sender.sendMessage("");
            sender.sendMessage("§7§m---------------------§6MSG§7§m---------------------"); } else {
            if (!(sender instanceof ProxiedPlayer)) {
              // The console's own map key is "proxy", so that name is refused, ignoring case.
              if (!args[0].equalsIgnoreCase("proxy")) {
                StringBuilder str = new StringBuilder();
                // Words are joined from index 1 with a space after each, so
                // ["Alex","hi","&cthere"] gives "hi §cthere " with a trailing space.
                for (int i = 1; i < args.length; i++)
                {
                  str.append(String.valueOf(args[i]) + " ");
                }
                // Turning & into § lets senders add colors, for example "&a" becomes green.
                String message = str.toString().replace("&", "§");
                // getPlayer looks the name up among connected players and yields null when nobody
                // by that name is online.
                ProxiedPlayer p1 = Main.this.getProxy().getPlayer(args[0]);
                if (p1 != null)
                {
                  sender.sendMessage(String.valueOf(Main.this.prefix) + "§3from §6you §3to §6" + args[0] + ": §f" + ChatColor.RESET + message);
                  p1.sendMessage(String.valueOf(Main.this.prefix) + "§3from §6" + sender.getName() + ": §f" + ChatColor.RESET + message);
                  // Both directions are written so either side's /r reaches the other, with the
                  // console stored as "proxy".
                  Main.this.messagers.put(p1.getName(), "proxy");
                  Main.this.messagers.put("proxy", p1.getName());
                }
                else {
                  sender.sendMessage(String.valueOf(Main.this.prefix) + ChatColor.RED + "The Player " + args[0] + "dosen't found");
                }

              }
              else
              {
                sender.sendMessage(String.valueOf(Main.this.prefix) + "§cYou can not send any messages to yourself");
              }
            } else {
              // Blocks a player from targeting their own name.
              if (!args[0].equals(sender.getName())) {
                StringBuilder str = new StringBuilder();
                for (int i = 1; i < args.length; i++)
                {
                  str.append(String.valueOf(args[i]) + " ");
                }
                String message = str.toString().replace("&", "§");
                ProxiedPlayer p1 = Main.this.getProxy().getPlayer(args[0]);
                if (p1 != null)
                {
                  sender.sendMessage(String.valueOf(Main.this.prefix) + "§3from §6you §3to §6" + args[0] + ": §f" + ChatColor.RESET + message);
                  p1.sendMessage(String.valueOf(Main.this.prefix) + "§3from §6" + sender.getName() + ": §f" + ChatColor.RESET + message);
                  // These puts overwrite each side's earlier partner, so /r always follows the
                  // most recent exchange.
                  Main.this.messagers.put(p1.getName(), sender.getName());
                  Main.this.messagers.put(sender.getName(), p1.getName());
                  // Only messages between two players are logged here; console-sent ones reach no
                  // logger.
                  Main.this.logToConsole((ProxiedPlayer)sender, p1, message);
                }
                else {
                  sender.sendMessage(String.valueOf(Main.this.prefix) + ChatColor.RED + "The Player " + args[0] + "dosen't found");
                }

              }
              else
              {
                sender.sendMessage(String.valueOf(Main.this.prefix) + "§cYou can not send any messages to yourself");
              }
            }
          }
        }
      }

    });
    getProxy().getPluginManager().registerCommand(this, new Command("r")
    {
      // /r takes no target name: every argument from index 0 is joined into the message.
      public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
          sender.sendMessage("§7§m---------------------§6MSG§7§m---------------------");
          sender.sendMessage("");
          sender.sendMessage("§7> §b/§6r §3<§6Player§3> §3<§6Nachricht§3>");
          sender.sendMessage("");
          sender.sendMessage("§7§m---------------------§6MSG§7§m---------------------");
          return;
        }
        // The console's partner is read from the "proxy" key.
        if (!(sender instanceof ProxiedPlayer)) {
          if (!Main.this.messagers.containsKey("proxy")) {
            sender.sendMessage(String.valueOf(Main.this.prefix) + ChatColor.RED + "You can't answers, because you have no message");
            return;
          }
          // The stored value is only a name, so the player may have left since then, which yields
          // null.
          ProxiedPlayer target = Main.this.getProxy().getPlayer(Main.this.messagers.get("proxy"));
          if (target == null) {
            sender.sendMessage(String.valueOf(Main.this.prefix) + ChatColor.RED + "The");
            return;
          }

          StringBuilder str = new StringBuilder();

          for (int i = 0; i < args.length; i++)
          {
            str.append(String.valueOf(args[i]) + " ");
          }

          String message = str.toString().replace("&", "§");
          sender.sendMessage(String.valueOf(Main.this.prefix) + "§3from §6you §3to §6" + target.getName() + ": §f" + ChatColor.RESET + message);
          target.sendMessage(String.valueOf(Main.this.prefix) + "§3from §6" + sender.getName() + ": §f" + ChatColor.RESET + message);
          Main.this.messagers.put(target.getName(), "proxy");
          Main.this.messagers.put("proxy", target.getName());
          return;
        }

        if (!Main.this.messagers.containsKey(sender.getName())) {
          sender.sendMessage(String.valueOf(Main.this.prefix) + ChatColor.RED + "You can't answers, because you have no message");
          return;
        }

        // The partner is the console, so the text is written to the proxy logger instead of to a
        // player.
        if (Main.this.messagers.get(sender.getName()).equalsIgnoreCase("proxy")) {
          StringBuilder str = new StringBuilder();
          for (int i = 0; i < args.length; i++)
          {
            str.append(String.valueOf(args[i]) + " ");
          }
          String message = str.toString().replace("&", "§");
          sender.sendMessage(String.valueOf(Main.this.prefix) + "§3from §6dir §3to §6" + Main.this.messagers.get(sender.getName()) + ": §f" + ChatColor.RESET + message);
          Main.this.getProxy().getLogger().log(Level.INFO, "§6§lSystem §8» §cVon " + ChatColor.YELLOW + sender.getName() + " §7» " + ChatColor.RESET + message);
          // Refreshing both entries keeps this player and the console paired for further replies.
          Main.this.messagers.put("proxy", sender.getName());
          Main.this.messagers.put(sender.getName(), "proxy");
          return;
        }

        // The partner's name comes from the map and is looked up again, since the earlier player
        // object is not kept.
        ProxiedPlayer target = Main.this.getProxy().getPlayer(Main.this.messagers.get(sender.getName()));
        if (target != null) {
          StringBuilder str = new StringBuilder();
          for (int i = 0; i < args.length; i++)
          {
            str.append(String.valueOf(args[i]) + " ");
          }
          String message = str.toString().replace("&", "§");
          sender.sendMessage(String.valueOf(Main.this.prefix) + "§3from §6you §3to §6" + target.getName() + ": §f" + ChatColor.RESET + message);
          target.sendMessage(String.valueOf(Main.this.prefix) + "§3from §6" + sender.getName() + ": §f" + ChatColor.RESET + message);
          // Both sides become each other's last partner again, as in /msg.
          Main.this.messagers.put(target.getName(), sender.getName());
          Main.this.messagers.put(sender.getName(), target.getName());
          Main.this.logToConsole((ProxiedPlayer)sender, target, message);
        } else {
          // The map entries stay in place, so /r reaches that player again once they are back
          // online.
          sender.sendMessage(String.valueOf(Main.this.prefix) + ChatColor.RED + "Der Spieler ist Offline");
        }
      }
    });
  }

  /**
   * Writes one INFO line in the form "*** MSG *** Alex an Sam >> hi " for each player-to-player
   * message.
   */
  public void logToConsole(ProxiedPlayer player, ProxiedPlayer target, String message) { getProxy().getLogger().log(Level.INFO, "*** MSG *** " + player.getName() + " an " + target.getName() + " >> " + message); }
}

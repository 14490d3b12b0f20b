// A stand-in for the BungeeCord proxy, which no registry here serves: it loads the plug-ins of a folder
// through the API's real PluginManager, keeps the online players and the console, prints what each of
// them is sent as "[Name] text", and runs typed lines ("Alice msg Bob hi", "CONSOLE r hi", "Bob quit")
// as the commands that they run. Only what the plug-in and PluginManager call is answered.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer
{
  private final CommandSender console = stub(CommandSender.class, "CONSOLE");
  private final ProxyConfig config = stub(ProxyConfig.class, "config");
  private final Map<String, ProxiedPlayer> players = new HashMap<>();
  private final Logger logger = Logger.getAnonymousLogger();
  private final PluginManager pluginManager;

  public StandInProxy(File pluginsFolder) {
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      public void publish(LogRecord record) { console.sendMessage(new SimpleFormatter().formatMessage(record)); }
      public void flush() {}
      public void close() {}
    });
    ProxyServer.setInstance(this);
    pluginManager = new PluginManager(this);
    pluginManager.detectPlugins(pluginsFolder);
    pluginManager.loadPlugins();
    pluginManager.enablePlugins();
  }

  // A sender, player or console, or the proxy's config: the members that are called, and no others.
  private static <T> T stub(Class<T> type, String name) {
    // Only getName, isLogCommands and sendMessage with a String are answered. Other calls throw
    // UnsupportedOperationException here, including sendMessage with chat components and
    // permission checks, whereas real BungeeCord senders handle them. Text is printed to standard
    // output instead of being delivered to a client.
    return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
      switch (method.getName()) {
        case "getName": return name;
        // Always false here, while the real proxy takes this value from its configuration.
        case "isLogCommands": return false;
        case "sendMessage":
          if (args[0] instanceof String) {
            System.out.println("[" + name + "] " + args[0]);
            return null;
          }
        default: throw new UnsupportedOperationException(method.getName());
      }
    }));
  }

  // One typed line: "<Name> <command line>", "<Name> quit", or a name alone, which brings that player online.
  public void type(String line) {
    String who = line.split(" ")[0], command = line.substring(who.length()).trim();
    if (command.equals("quit")) {
      players.remove(who);
      return;
    }
    CommandSender sender = who.equals("CONSOLE") ? console : players.computeIfAbsent(who, name -> stub(ProxiedPlayer.class, name));
    if (!command.isEmpty() && !pluginManager.dispatchCommand(sender, command)) {
      System.out.println("No plug-in registered the command /" + command.split(" ")[0]);
    }
  }

  public static void main(String[] args) throws Exception {
    System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
    StandInProxy proxy = new StandInProxy(new File(args[0]));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null; ) {
      if (!line.isEmpty()) proxy.type(line);
    }
  }

  public Logger getLogger() { return logger; }
  public ProxiedPlayer getPlayer(String name) { return players.get(name); }
  public PluginManager getPluginManager() { return pluginManager; }
  public CommandSender getConsole() { return console; }
  /**
   * No command is ever disabled here, whereas BungeeCord takes its disabled commands from its
   * configuration.
   */
  public Collection<String> getDisabledCommands() { return Collections.emptySet(); }
  public ProxyConfig getConfig() { return config; }

  private static UnsupportedOperationException unsupported() { return new UnsupportedOperationException("not in the stand-in proxy"); }
  public String getName() { throw unsupported(); }
  public String getVersion() { throw unsupported(); }
  public String getTranslation(String name, Object... args) { throw unsupported(); }
  /**
   * Listing players, counting them and broadcasting all throw here, whereas the real proxy answers
   * them.
   */
  public Collection<ProxiedPlayer> getPlayers() { throw unsupported(); }
  public ProxiedPlayer getPlayer(UUID uuid) { throw unsupported(); }
  public Map<String, ServerInfo> getServers() { throw unsupported(); }
  public ServerInfo getServerInfo(String name) { throw unsupported(); }
  public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
  public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
  public ReconnectHandler getReconnectHandler() { throw unsupported(); }
  public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
  public void stop() { throw unsupported(); }
  public void stop(String reason) { throw unsupported(); }
  public void registerChannel(String channel) { throw unsupported(); }
  public void unregisterChannel(String channel) { throw unsupported(); }
  public Collection<String> getChannels() { throw unsupported(); }
  public String getGameVersion() { throw unsupported(); }
  public int getProtocolVersion() { throw unsupported(); }
  public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unsupported(); }
  public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unsupported(); }
  public File getPluginsFolder() { throw unsupported(); }
  public TaskScheduler getScheduler() { throw unsupported(); }
  public int getOnlineCount() { throw unsupported(); }
  public void broadcast(String message) { throw unsupported(); }
  public void broadcast(BaseComponent... message) { throw unsupported(); }
  public void broadcast(BaseComponent message) { throw unsupported(); }
  public Collection<ProxiedPlayer> matchPlayer(String name) { throw unsupported(); }
  public Title createTitle() { throw unsupported(); }
  public ProxyServer.Unsafe unsafe() { throw unsupported(); }
}

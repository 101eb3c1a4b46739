// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** A command that a plug-in's plugin.yml names; its executor is the plug-in until one is set. */
public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, JavaPlugin owner) {
        super(name);
        this.usage = usage;
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Runs the executor; when it returns false the sender is sent the usage. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean done = executor.onCommand(sender, this, label, args);
        if (!done && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return done;
    }

    /** The completer's (or a completing executor's) list, else the names of the players that match. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter tab = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> completions = tab == null ? null : tab.onTabComplete(sender, this, alias, args);
        if (completions != null) {
            return completions;
        }
        String last = args[args.length - 1].toLowerCase();
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(last)).toList();
    }
}

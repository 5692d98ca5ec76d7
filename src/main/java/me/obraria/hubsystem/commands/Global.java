/*
 * Implements /global, which joins its arguments after the global prefix and broadcasts the result
 * to every player on the proxy.
 */
package me.obraria.hubsystem.commands;

import me.dorlatro.hubsystem.main.Main;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Global extends Command {

	public Global() {
		super("global");
	}

	@Override
	public void execute(CommandSender cs, String[] args) {
		// Senders without global.send, and calls with no words, get no reply at all.
		if (cs.hasPermission("global.send")) {
			if (args.length >= 1) {
				String message = Main.globalprefix;
				// Each word gets a trailing space, so "a b" becomes globalprefix + "a b ".
				for (int i = 0; i < args.length; i++) {
					message = message + args[i] + " ";
				}	
				// The & colour codes are translated after joining, so a code in the prefix or in
				// any word applies; the sender then gets a confirmation.
				message = ChatColor.translateAlternateColorCodes('&', message);
					for (ProxiedPlayer pp : ProxyServer.getInstance().getPlayers()) {
						pp.sendMessage(message);
					}	
				cs.sendMessage(Main.prefix + "§eDeine Naricht wurde §aerfolgreich §everschickt!");
			} else {
				return;
			}
		}
	}

}

/*
 * Sends a player to a random lobby from Resources.lobbyserver, unless the name of their current
 * server already matches one of those names, ignoring case.
 */
package me.obraria.hubsystem.commands;

import me.dorlatro.hubsystem.main.Resources;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Hub extends Command {

	public Hub(String name) {
		super(name);
	}

	@Override
	public void execute(CommandSender cs, String[] args) {
		// Only players can be moved, so the console gets no reply.
		if (cs instanceof ProxiedPlayer) {
			ProxiedPlayer p = (ProxiedPlayer) cs;
			if (args.length >= 0) {
				boolean isonlobby = false;
				for (String server : Resources.lobbyserver) {	
					if (p.getServer().getInfo().getName().equalsIgnoreCase(server)) {
						p.sendMessage("§cDu bist schon auf der lobby");
						isonlobby = true;
						break;
					}
				}
				if (!isonlobby) {
					// Math.random() is below 1, so with 3 lobbies the index is 0, 1 or 2. The list
					// must hold at least one name.
					int random = (int) (Math.random() * Resources.lobbyserver.size());
					p.sendMessage("§cDu wirst zur Lobby verbunden...");
					p.connect(ProxyServer.getInstance().getServerInfo(Resources.lobbyserver.get(random)));
				}
			} else {
				return;
			}
		} else {
			return;
		}
	}

}

/*
 * Toggles the shared maintenance flag in Main for senders with wartung.use and reports the new
 * state to them; other senders get no reply.
 */
package me.obraria.hubsystem.commands;

import me.dorlatro.hubsystem.main.Main;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class Wartung extends Command {

	public Wartung() {
		super("wartung");
	}

	@Override
	public void execute(CommandSender cs, String[] args) {
		if (args.length >= 0) {
			if (cs.hasPermission("wartung.use")) {
				// The change applies to the next ping and the next server connect, so players
				// already online are only checked when they next connect to a server.
				if (Main.wartung) {
					cs.sendMessage(Main.prefix + "§eDu hast den §cWartungsmodus deaktiviert!");
					Main.wartung = false;
				} else {
					cs.sendMessage(Main.prefix + "§eDu hast den §cWartungsmodus §aaktiviert!");
					Main.wartung = true;
				}
			}
		} else {
			return;
		}
	}

}

// Stand-in for the Bukkit API (not the real one): a command that a sender may run.
package org.bukkit.command;

public abstract class Command {}

/*
 * Contract for a Time listener that creates, adds, lists and removes commands, and shows the
 * running command through a read-only holder.
 */
package lorvario.common.api.time.model;

import lorvario.util.lang.HolderView;
import lorvario.util.lang.registry.RegistryView;

public interface CommandManager extends Time.Listener {
	<T extends Command> T addCommand(Class<T> cls);

	<T extends Command> T addCommand(T command);

	<T extends Command> T createCommand(Class<T> cls);

	RegistryView<Command> getCommands();

	HolderView<Command> getRunningCommand();

	void removeAll();

	void removeCommand(Command command);

	void removeCommands(Class<? extends Command> cls);
}

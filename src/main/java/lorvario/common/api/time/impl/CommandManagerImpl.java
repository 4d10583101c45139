/*
 * Runs queued commands one at a time, driven by the ticks of a bound Time. Binding registers the
 * manager as a Time listener. On each update it starts the head of the queue if nothing is
 * running, advances the running command, and hands it back to PoolApi once it finishes. Commands
 * come from PoolApi through createCommand and return to it when finished or removed. Every change
 * to the queue or the running command happens under the lock on the commands registry.
 */
package lorvario.common.api.time.impl;

import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.time.model.Command;
import lorvario.common.api.time.model.CommandManager;
import lorvario.common.api.time.model.Time;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Allocation;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.registry.impl.RegistryImpl;

public class CommandManagerImpl extends BindableImpl<Time> implements CommandManager
{
	public boolean allocTrace;

	@Autowired
	public PoolApi poolApi;

	/**
	 * Holds the command being run, or null between commands; at most one runs at a time.
	 */
	final Holder<Command> runningCommand = Holder.Impl.create();

	Registry<Command> commands = new RegistryImpl<Command>();

	@Override
	protected void onBind(Time time)
	{
		super.onBind(time);

		time.addListener(this);
	}

	@Override
	protected void onUnbind(Time time)
	{
		time.removeListener(this);
		super.onUnbind(time);
	}

	@Override
	public void update(Time time)
	{
		synchronized (commands)
		{
			Command command = runningCommand.get();

			if (command == null)
			{
				// Taking index 0 makes the queue first-in first-out. start is called only once,
				// when the command is taken off the queue.
				if (!commands.isEmpty())
				{
					command = commands.get(0);
					runningCommand.set(command);
					commands.remove(0);
					command.start(time);
				}
			}

			if (command != null)
			{
				// A command already finished right after start is released without any update
				// call. Otherwise it gets one update per tick and is checked again, so it is
				// released on the same tick it finishes.
				boolean finished = command.isFinished();

				if (!finished)
				{
					command.update(time);
					finished = command.isFinished();
				}

				if (finished)
				{
					// Once handed back to the pool, the instance may be given out again by a later
					// createCommand, so callers must not keep using it.
					poolApi.put(command);
					runningCommand.setNull();
				}
			}
		}
	}

	@Override
	public RegistryView<Command> getCommands()
	{
		return commands;
	}

	@Override
	public void removeCommands(Class<? extends Command> clazz)
	{
		synchronized (commands)
		{
			// Walks backwards so that removing index i leaves the lower, unvisited indices
			// unchanged. isAssignableFrom also matches subclasses of clazz. The running command is
			// left alone.
			for (int i = commands.size() - 1; i >= 0; i--)
			{
				Command command = commands.get(i);
				if (clazz.isAssignableFrom(command.getClass()))
				{
					commands.remove(i);
					poolApi.put(command);
				}
			}
		}
	}

	@Override
	public void removeCommand(Command command)
	{
		synchronized (commands)
		{
			for (int i = commands.size() - 1; i >= 0; i--)
			{
				Command command1 = commands.get(i);
				if (command1 == command)
				{
					commands.remove(i);
					poolApi.put(command1);
				}
			}

			// If the command is already running, it is also stopped and pooled, with no further
			// update.
			Command runningCommand = this.runningCommand.get();
			if (runningCommand == command)
			{
				this.runningCommand.setNull();
				poolApi.put(runningCommand);
			}
		}
	}

	@Override
	public void removeAll()
	{
		synchronized (commands)
		{
			poolApi.reset(commands);
			Command activeCommand = runningCommand.get();
			if (activeCommand != null)
			{
				runningCommand.setNull();
				poolApi.put(activeCommand);
			}
		}
	}

	@Override
	public <T extends Command> T addCommand(Class<T> clazz)
	{
		Command command = createCommand(clazz);
		addCommand(command);
		return (T) command;
	}

	@Override
	public <T extends Command> T createCommand(Class<T> type)
	{
		Command command = poolApi.get(type);

		// With allocTrace on, only Command.Default instances record where they were allocated.
		if (allocTrace && command instanceof Command.Default)
		{
			((Command.Default) command).alloc = Allocation.$();
		}

		return (T) command;
	}

	@Override
	public <T extends Command> T addCommand(T command)
	{
		// Adding does not start the command; it begins on a later update, after every earlier
		// entry has run.
		synchronized (commands)
		{
			commands.add(command);
			return command;
		}
	}

	@Override
	public HolderView<Command> getRunningCommand()
	{
		return runningCommand;
	}
}

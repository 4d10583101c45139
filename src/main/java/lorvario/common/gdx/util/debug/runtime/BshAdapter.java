/*
 * processRequest looks at cmd, where reset drops the interpreter and the shown fields and eval
 * runs the posted script. eval stores script, result, output and error on the adapter, and
 * processResponse renders them from there. The interpreter is created lazily by getInterpreter and
 * dropped on bind and on reset, so a fresh one always binds the current model.
 */
package lorvario.common.gdx.util.debug.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;
import lorvario.common.gdx.GdxContextGame;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.lang.StringHelper;

/**
 * Runs a posted BeanShell script in the running game, with "game" bound to the game and "context"
 * to its bean context. The interpreter lives until reset, so variables a script sets are there for
 * the next one. Shows the script, what it printed, and its result or error.
 */
public class BshAdapter extends ModelAwareHtmlAdapter<GdxContextGame> {
	static final String CMD_EVAL = "eval";
	static final String CMD_RESET = "reset";
	static final String PARAM_SCRIPT = "script";

	/**
	 * Created on first use; null after onBind or reset.
	 */
	transient Interpreter interpreter;

	public String script;
	public transient String output;
	public transient Object result;
	/**
	 * What the script threw (TargetError's target), or the EvalError of a script that did not parse
	 * or run.
	 */
	public transient Throwable error;

	@Override
	protected void onBind(GdxContextGame game) {
		super.onBind(game);
		// the next script gets an interpreter bound to this game
		interpreter = null;
	}

	@Override
	public void processRequest() throws IOException {
		if (CMD_RESET.equals(cmd)) {
			interpreter = null;
			script = null;
			output = null;
			result = null;
			error = null;
		}
		if (CMD_EVAL.equals(cmd)) {
			eval(get(PARAM_SCRIPT));
		}
	}

	/**
	 * Evaluates script, keeping its result, printed output and error for the page.
	 */
	public Object eval(String script) {
		this.script = script;
		// Cleared before the run so a failed script never shows the previous result.
		result = null;
		error = null;

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, and stdout and stderr both go to this one buffer, so the text keeps the
		// order it was printed in.
		PrintStream out = new PrintStream(buffer, true);
		try {
			Interpreter interpreter = getInterpreter();
			// Set on each eval because the interpreter outlives the per-call buffer.
			interpreter.setOut(out);
			interpreter.setErr(out);
			// A null script runs as empty text.
			result = interpreter.eval(script == null ? "" : script);
		} catch (TargetError e) {
			error = e.getTarget();
		} catch (EvalError e) {
			error = e;
		} finally {
			out.flush();
			// Done in finally so printed text is kept even when the script fails.
			output = buffer.toString();
		}
		return result;
	}

	Interpreter getInterpreter() throws EvalError {
		if (interpreter == null) {
			interpreter = new Interpreter();
			interpreter.set("game", model);
			// With no bound model, both names are bound to null.
			interpreter.set("context", model == null ? null : model.context);
		}
		return interpreter;
	}

	@Override
	public void processResponse() throws IOException {
		html.formPost();
		html.textarea(PARAM_SCRIPT, 100, 10);
		if (script != null) {
			html.text(script);
		}
		html.endTextarea();
		html.br();
		html.submit(PARAM_CMD, CMD_EVAL);
		html.submit(PARAM_CMD, CMD_RESET);
		html.endForm();
		html.p("bound: game, context");

		// An error takes the place of the result; output is shown either way.
		if (error != null) {
			html.h3("Error");
			html.pre(StringHelper.getStackTrace(error));
		} else if (script != null) {
			html.h3("Result");
			// e.g. "3 : java.lang.Integer".
			html.pre(result == null ? "null" : result + " : " + result.getClass().getName());
		}

		if (!StringHelper.isEmpty(output)) {
			html.h3("Output");
			html.pre(output);
		}
	}
}

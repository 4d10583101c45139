/*
 * Recursive-descent parser that turns expression text into an XprVal tree. Cursor state (src, cur,
 * len) lives on the instance, getInstance hands out one shared parser, and parse and
 * parseVal(String) are synchronized and reset that state. parseVal(boolean) reads one operand: a
 * quoted literal, a parenthesised expression, a unary minus, a number, or a function name with
 * arguments. When skipOps is true it then collects any trailing operator chain and groups it by
 * priority. parseArgs recurses into parseVal for each comma-separated argument.
 */
package lorvario.util.xpr;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.pool.model.FastPool;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.text.DefaultTextParser;

public class XprParser extends GenericBean {
	private static XprParser instance;

	static XprParser getInstance() {
		if (instance == null) {
			instance = new XprParser();
		}
		return instance;
	}

	public static Xpr create(String src) {
		return getInstance().parse(src);
	}
	
	static final CharFilter WHITESPACE_FILTER = new CharFilter() {
		public final boolean accept(char c) {
			return '\u00A0' == c || Character.isWhitespace(c);
		}
	};

	/**
	 * Characters that end a name; anything else, including '.', '#' and digits, belongs to it, so
	 * "1.5" and "a.b" each read as one name.
	 */
	static final String NON_NAME_CHARS = " !+-/*=|\\^,:;?<>&@%()[]";

	static final CharFilter NAME_CHAR_FILTER = new CharFilter() {
		public final boolean accept(char c) {
			return NON_NAME_CHARS.indexOf(c) == -1;
		}
	};

	/**
	 * One node shared by every parsed unary minus; its eval does nothing, so it keeps -1.
	 */
	static final XprVal VAL_MINUS_ONE = new XprVal(-1);

	public XprParser() {
		super();
	}

	final FastPool<Array> arrayPool = new FastPool<Array>(Array.class,
			new Callable.CR<Array>() {
				@Override
				public Array call() {
					return new Array();
				}

			});

	public int cur;
	public int len;
	public String src;

	static final char APOS = '\'';
	static final char MINUS = '-';
	static final char DOT = '.';
	static final char PLUS = '+';
	static final char COMMA = ',';
	static final char P_OPEN = '(';
	static final char P_CLOSE = ')';

	public synchronized Xpr parse(String source) {
		Xpr result = new Xpr();
		result.val = parseVal(source);
		result.src = source;
		return result;
	}

	public synchronized XprVal parseVal(String source) {
		this.cur = 0;
		this.src = source;
		len = source.length();
		XprVal r = parseVal();
		// Text left over after a complete expression, e.g. "a b", is reported rather than ignored.
		if (!isEof()) {
			LangHelper.throwRuntime("Unexpected remaining text '%s' in source expression '%s'"
					, source.substring(cur), source);
		}
		return r;
	}

	XprVal parseVal(boolean skipOps) {
		if (isEof()) {
			return null;
		}

		XprVal r = null;
		int st = skipWhitespaces();
		char c = curChar();
		switch (c) {
		case APOS: {
			int a = st + 1;
			int b = src.indexOf(APOS, a);
			// Also rejects the empty literal '' (b equals a) and an unclosed one (indexOf gives
			// -1).
			validate(b > a, "Literal const close token not found");
			cur = b + 1;
			String value = src.substring(a, b);
			// Returns straight away, so no operator chain after a quoted literal is collected
			// here.
			return new XprVal(value);
		}
		case P_OPEN:
			cur++;
			r = parseVal();
			validate(curChar() == P_CLOSE);
			cur++;
			break;
		case MINUS:
			cur++;
			XprVal operand2 = parseVal(false);
			// Negation becomes -1 * operand; the operand is read with skipOps false, so "-2*3"
			// builds mul(mul(-1,2),3).
			r = new XprMathOperation(XprMathOperationType.mul, VAL_MINUS_ONE, operand2);
		}

		if (r == null) {
			int en = skip(NAME_CHAR_FILTER);
			String name = st == en ? null : src.substring(st, en);
			if (name == null) {
				return null;
			}
			// Tried in order: quoted, float, integer, then function name; a name starting with a
			// digit parses as a float even without a dot, so "12" becomes 12.0f.
			r = parseString(name);
			if (r == null) {
				r = parseFloat(name);
				if (r == null) {
					r = parseInt(name);
					if (r == null) {
						XprFunction f = new XprFunction();
						f.name = name;
						parseArgs(f);
						r = f;
					}
				}
			}
		}

		skipWhitespaces();

		if (!skipOps) {
			return r;
		}

		// collect following math operations
		XprMathOperationType op = null;
		XprVal operand2 = null;

		Array<XprMathOperationType> ops = null;
		Array<XprVal> operands = null;
		while (!isEof()) {
			XprMathOperationType nextOp = XprMathOperationType.resolve(curChar());
			if (nextOp == null) {
				break;
			}

			// On the second operator, the first pair moves into pooled lists; from then on each
			// operator and operand is appended there.
			if (op != null) {
				// more than one operation: collect them for priority resolution
				ops = arrayPool.get();
				ops.add(op);
				operands = arrayPool.get();
				operands.add(r);
				operands.add(operand2);
			}

			cur++;
			operand2 = parseVal(false);
			validate(operand2 != null);

			if (ops != null) {
				ops.add(nextOp);
				operands.add(operand2);
				operand2 = null;
				op = null;
			} else {
				op = nextOp;
			}

		}

		if (operand2 != null) {
			r = new XprMathOperation(op, r, operand2);
		} else if (ops != null) {
			// Repeatedly folds the highest-priority operator with its two neighbouring operands,
			// and ties take the leftmost, so chains are left-associative. For "1+2*3": ops
			// [sum,mul] and operands [1,2,3] become [1,mul(2,3)], then sum(1,mul(2,3)).
			while (ops.size > 0) {
				int maxPriorityIndex = 0;
				XprMathOperationType maxPriorityOp = ops.get(maxPriorityIndex);
				for (int i = 1, size = ops.size; i < size; i++) {
					XprMathOperationType nextOp = ops.get(i);
					if (nextOp.priority > maxPriorityOp.priority) {
						maxPriorityIndex = i;
						maxPriorityOp = nextOp;
					}
				}
				maxPriorityOp = ops.removeIndex(maxPriorityIndex);
				r = operands.removeIndex(maxPriorityIndex);
				operand2 = operands.get(maxPriorityIndex);
				r = new XprMathOperation(maxPriorityOp, r, operand2);
				operands.set(maxPriorityIndex, r);
			}
			arrayPool.put(ops);
			operands.clear();
			arrayPool.put(operands);
		}

		return r;
	}

	XprVal parseVal() {
		return parseVal(true);
	}

	XprVal parseInt(String name) {
		char c = name.charAt(0);
		// Names starting with a digit, '-' or '#' go to DefaultTextParser.parseInteger; a
		// NumberFormatException prints its trace and yields null.
		if (!Character.isDigit(c) && c != MINUS && c != '#') {
			return null;
		}
		try {
			Integer i = DefaultTextParser.parseInteger(name);
			if (i == null) {
				return null;
			}

			int r = i;
			return new XprVal(r);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	XprVal parseFloat(String name) {
		if (!Character.isDigit(name.charAt(0))) {
			return null;
		}
		try {
			float f = Float.parseFloat(name);
			return new XprVal(f);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	XprVal parseString(String name) {
		if (name.charAt(0) == APOS) {
			name = name.substring(1, name.length() - 1);
			return new XprVal(name);
		}
		return null;
	}

	void parseArgs(XprFunction owner) {
		if (isEof()) {
			return;
		}
		// The '(' must follow the name directly; "f (x)" leaves f with no arguments.
		if (curChar() != P_OPEN) {
			return;
		}

		cur++;

		while (true) {
			// An empty slot yields null and is skipped, so "f()" gets zero arguments.
			XprVal value = parseVal();
			if (value != null) {
				owner.add(value);
			}
			skipWhitespaces();
			char c = curChar();
			if (c != COMMA) {
				if (c == P_CLOSE) {
					cur++;
					return;
				} else {
					throwRuntime(fmt("Unexpected character: '%s' (%d), source=%s", c, cur, src));
				}
			} else {
				cur++;
			}
		}
	}

	char curChar() {
		return src.charAt(cur);
	}

	boolean isEof() {
		return cur == len;
	}

	int skipWhitespaces() {
		return skip(WHITESPACE_FILTER);
	}

	/**
	 * Moves cur to the first rejected character, or to len when every remaining character passes,
	 * and returns that position.
	 */
	int skip(CharFilter pred) {
		for (int i = cur; i < len; i++) {
			char c = src.charAt(i);
			if (!pred.accept(c)) {
				cur = i;
				return cur;
			}
		}
		cur = len;
		return cur;
	}

	@Override
	public String toString() {
		return StringHelper.format("cur=%d, len=%d, src=%s", cur, len, src);
	}
}

/*
 * Turns theme size values into numbers and pixels. A value may already be a Number, an Expression,
 * or a String that Expression.parse turns into a tree of constant and binary nodes, pulling named
 * theme parameters in through ITheme.getParameter. getIntUnit then scales positive results, or
 * every result when asked, by the theme's pixel multiplier. The one-argument toPixels instead uses
 * display metrics captured once when the class loads.
 */
package com.zalnovio.locker;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.themes.ITheme;

import java.util.Stack;

public class UnitHelper
{
	/**
	 * Parses the string as an expression tree. The types stack holds token codes: 0 is a theme
	 * parameter name inside braces, 1 is an integer, 2 is a floating number, 3 is an open
	 * parenthesis, and 5 or more is an operator whose char is operators[code - 5].
	 */
	static abstract class Expression
	{
		/**
		 * Parsing has no operator precedence: each operator is folded as soon as its right operand
		 * is complete, so "2+3*4" becomes (2+3)*4 = 20.0. Only parentheses change the grouping, so
		 * "2*(3+4)" gives 14.0.
		 */
		public static Expression parse(String expression, final ITheme theme)
		{
			final StringBuilder sb = new StringBuilder();
			final Stack<Expression> expressions = new Stack<Expression>();
			// This bottom EmptyExpression is what an empty string returns, and its value is null.
			expressions.push(new EmptyExpression());
			final Stack<Integer> types = new Stack<Integer>();
			// Fold joins the last two expressions with the operator on top of the types stack, if
			// there is one there.
			final Runnable fold = new Runnable()
			{
				@Override
				public void run()
				{
					if (!types.isEmpty() && types.peek() >= OperatorPriority)
					{
						char oper = operators[types.pop() - OperatorPriority];
						Expression right = expressions.pop();
						Expression left = expressions.pop();
						expressions.push(new BinaryExpression(left, right, oper));
					}
				}
			};
			final Runnable flush = new Runnable()
			{
				@Override
				public void run()
				{
					if (!types.empty())
					{
						if (types.peek() == 0)//expression
						{
							types.pop();
							String exp = sb.toString();
							// The text between braces is a parameter name. A Number becomes a
							// constant, a String is parsed again with the same theme, and any
							// other result pushes nothing.
							Object param = theme.getParameter(exp);
							if (param instanceof Number)
								expressions.push(new ConstantExpression((Number) param));
							else if (param instanceof String)
								expressions.push(Expression.parse((String) param, theme));
						}
						else if (types.peek() == 1)//number
						{
							// Integers go through Long.parseLong, so a literal outside the long
							// range throws NumberFormatException.
							expressions.push(new ConstantExpression(Long.parseLong(sb.toString())));
							types.pop();
						}
						else if (types.peek() == 2)//floating point number
						{
							expressions.push(new ConstantExpression(Double.parseDouble(sb.toString())));
							types.pop();
						}
						fold.run();
					}
					// The buffer is cleared on every flush, even when no token was pending.
					sb.delete(0, sb.length());
				}
			};
			for (int i = 0; i < expression.length(); i++)
			{
				char symbol = expression.charAt(i);
				switch (symbol)
				{
					case '+':
					{
						flush.run();
						types.push(7);
						break;
					}
					case '-':
					{
						// A minus at the start, after an operator or after '(' is a sign: it opens
						// an integer token, so in "3*-2" the -2 is read as one literal.
						if (types.empty() || types.peek() >= OperatorPriority || types.peek() == 3)
						{
							types.push(1);
							sb.append(symbol);
							break;
						}
						flush.run();
						types.push(8);
						break;
					}
					case '*':
					{
						flush.run();
						types.push(5);
						break;
					}
					case '/':
					{
						flush.run();
						types.push(6);
						break;
					}
					case '^':
					{
						flush.run();
						types.push(9);
						break;
					}
					case '%':
					{
						flush.run();
						types.push(10);
						break;
					}
					case '(':
					{
						// The marker keeps the operator before the group until ')' folds it.
						types.push(3);
						break;
					}
					case ')':
					{
						flush.run();
						if (!types.empty() && types.peek() == 3)
							types.pop();
						fold.run();
						break;
					}
					case '{':
					{
						// A sign waiting just before a brace becomes the subtraction operator, and
						// the buffered '-' is dropped.
						if (!types.empty() && types.peek() == 1)
						{
							types.pop();
							types.push(8);
							sb.delete(0, sb.length());
						}
						types.push(0);
						break;
					}
					case '}':
					{
						flush.run();
						break;
					}
					case '.':
					{
						if (types.empty() || types.peek() >= OperatorPriority || types.peek() == 3)//.x
						{
							types.push(2);
							sb.append(symbol);
							break;
						}
						if (types.peek() == 1)//3.x
						{
							types.pop();
							types.push(2);
							sb.append(symbol);
							break;
						}
						// Inside braces a dot is part of the parameter name; in any other position
						// not handled above it is ignored.
						if (types.peek() == 0)
							sb.append(symbol);
						break;
					}
					case ' ':
					{
						// Spaces are kept only inside parameter names and skipped everywhere else.
						if (!types.empty() && types.peek() == 0)
							sb.append(symbol);
						break;
					}
					default:
					{
						// A digit starts a new integer token unless a number is already being
						// read. Every character that reaches this branch, digits included, is
						// appended to the buffer.
						if (Character.isDigit(symbol))
						{
							if (types.empty())
								types.push(1);
							else
								if (types.peek() != 1 && types.peek() != 2)
									types.push(1);
						}
						sb.append(symbol);
						break;
					}
				}
			}
			// The final flush completes the last operand and folds any pending operator before the
			// top of the stack is returned.
			flush.run();
			return expressions.pop();
		}
		abstract Number getValue();
		
		/**
		 * Order matters: an operator code minus OperatorPriority indexes this array, so codes 5 to
		 * 10 map to '*', '/', '+', '-', '^', '%' as they are pushed in parse.
		 */
		static final char[] operators = new char[] { '*', '/', '+', '-', '^', '%', };
	}
	
	static class ConstantExpression extends Expression
	{
		public ConstantExpression(Number constant)
		{
			value = constant;
		}
		
		private final Number value;
		
		@Override
		Number getValue()
		{
			return value;
		}
		
	}
	
	static class EmptyExpression extends Expression
	{
		@Override
		Number getValue()
		{
			return null;
		}
	}

	static class BinaryExpression extends Expression
	{
		public BinaryExpression(Expression left, Expression right, char operator)
		{
			this.left = left;
			this.right = right;
			this.operator = operator;
		}
		
		private final Expression left;
		private final Expression right;
		private final char operator;

		@Override
		Number getValue()
		{
			// Every operator works in double, so the result is a Double even when both sides are
			// longs. '%' is the floating remainder and '^' uses Math.pow.
			Double result = null;
			switch (operator)
			{
				case '*':
					result = left.getValue().doubleValue() * right.getValue().doubleValue();
					break;
				case '/':
					result = left.getValue().doubleValue() / right.getValue().doubleValue();
					break;
				case '+':
					result = left.getValue().doubleValue() + right.getValue().doubleValue();
					break;
				case '-':
					result = left.getValue().doubleValue() - right.getValue().doubleValue();
					break;
				case '^':
					result = Math.pow(left.getValue().doubleValue(), right.getValue().doubleValue());
					break;
				case '%':
					result = left.getValue().doubleValue() % right.getValue().doubleValue();
					break;
			}
			return result;
		}

	}

	/**
	 * Token codes at or above this value are operators; lower codes are operands or the '('
	 * marker.
	 */
	private static final int OperatorPriority = 5;
	public static DisplayMetrics displayMetrics;
	/**
	 * Runs once when the class loads. If the locator or context cannot supply metrics, any
	 * exception falls back to default metrics, so loading the class does not fail.
	 */
	static
	{
		try
		{
			IContextProvider cp = ServiceLocator.getService(IContextProvider.class);
			Context context = cp.getContext();
			displayMetrics = context.getResources().getDisplayMetrics();
		}
		catch (Exception ex)
		{
			displayMetrics = new DisplayMetrics();
			displayMetrics.setToDefaults();
		}
	}
	
	public static Number getUnit(Object value, ITheme theme)
	{
		// Any other input type, including null, gives null.
		Number result = null;
		if (value instanceof Number)
			result = (Number) value;
		else if (value instanceof Expression)
			result = ((Expression) value).getValue();
		else if (value instanceof String)
		{
			Expression expression = Expression.parse((String) value, theme);
			result = expression.getValue();
		}
		return result;
	}
		
	public static int getIntUnit(Object value, ITheme theme, int defaultValue,
			boolean usePixels)
	{
		Number intValue = getUnit(value, theme);
		// A null result, such as the one from an empty string, is replaced by the default before
		// scaling.
		if (intValue == null)
			intValue = defaultValue;
		// Positive values are always scaled; zero and negative values are scaled only when
		// usePixels is true. Example: "3" with a multiplier of 1.5 gives 4.5, which truncates to
		// 4, while -1 with usePixels false comes back as -1.
		if (intValue.intValue() > 0 || usePixels)
			intValue = toPixels(intValue.intValue(), theme);
		return intValue.intValue();
	}

	public static Number toPixels(Number density, ITheme theme)
	{
		if (density == null)
			return null;
		// The product is a float, so getIntUnit truncates the fraction.
		return density.floatValue() * theme.getPixelMultiplier();
	}

	public static Number toPixels(Number dpi)
	{
		if (dpi == null)
			return null;
		// The DIP conversion multiplies the value by the density held in displayMetrics.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpi.floatValue(), displayMetrics);
	}
}

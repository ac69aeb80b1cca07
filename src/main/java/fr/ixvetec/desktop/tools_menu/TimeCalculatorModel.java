package fr.ixvetec.desktop.tools_menu;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Recursive-descent evaluator. Parsing state lives in _tokens and _pos, so one instance evaluates
 * one expression at a time.
 */
class TimeCalculatorModel {
  private List<String> _tokens;
  private int _pos = 0;

  @VisibleForTesting
  Result _evaluate(final String expression) {
    // _pos is reset so that one instance can evaluate several expressions in turn.
    _tokens = _tokenize(expression);
    _pos = 0;
    // Blank input evaluates to the integer 0.
    if (_tokens.isEmpty()) return new Result(0, false);
    final Result result = _parseExpression();
    // A token left over, such as the second number of "1 2" or an extra ")", is not ignored.
    if (_pos < _tokens.size()) throw new IllegalArgumentException("Unexpected token: " + _tokens.get(_pos));
    return result;
  }

  private List<String> _tokenize(final String expression) {
    final List<String> tokens = new ArrayList<>();
    // Regex to match numbers, times (hh:mm:ss), operators and parentheses; any other non-blank
    // character is a token of its own, which the parser then rejects.
    final Pattern pattern = Pattern.compile("(\\d+:\\d+:\\d+)|(\\d+)|([+\\-*/()])|(\\S)");
    final Matcher matcher = pattern.matcher(expression);

    while (matcher.find()) tokens.add(matcher.group());

    return tokens;
  }

  private Result _parseExpression() {
    // Terms bind tighter than + and -, and operators apply left to right, so 1-2-3 is (1-2)-3.
    Result val = _parseTerm();

    while (_pos < _tokens.size()) {
      final String op = _tokens.get(_pos);
      if (!op.equals("+") && !op.equals("-")) break;
      _pos++;
      final Result right = _parseTerm();
      if (op.equals("+")) {
        if (val.isTime && right.isTime) {
          val = new Result(val.value + right.value, true);
        } else if (!val.isTime && !right.isTime) {
          val = new Result(val.value + right.value, false);
        } else {
          throw new IllegalArgumentException("Cannot add Time and Integer");
        }
      } else {
        // Subtraction
        if (val.isTime && right.isTime) {
          // Time - Time -> Time (Duration)
          // Result can be negative (-5s)
          val = new Result(val.value - right.value, true);
        } else if (val.isTime || right.isTime) {
          // Time - Int or Int - Time -> Ambiguous
          throw new IllegalArgumentException("Cannot subtract Time and Integer mixed");
        } else {
          // Int - Int -> Int
          val = new Result(val.value - right.value, false);
        }
      }
    }
    return val;
  }

  private Result _parseTerm() {
    Result val = _parseFactor();

    while (_pos < _tokens.size()) {
      final String op = _tokens.get(_pos);
      if (!op.equals("*") && !op.equals("/")) break;
      _pos++;
      final Result right = _parseFactor();
      if (op.equals("*")) {
        if (val.isTime && !right.isTime) {
          // Time * Int -> Time
          val = new Result(val.value * right.value, true);
        } else if (!val.isTime && right.isTime) {
          // Int * Time -> Time
          val = new Result(val.value * right.value, true);
        } else if (!val.isTime) {
          // Int * Int -> Int
          val = new Result(val.value * right.value, false);
        } else {
          // Time * Time -> Error
          throw new IllegalArgumentException("Cannot multiply Time by Time");
        }
      } else {
        // Division
        if (val.isTime && !right.isTime) {
          // Time / Int -> Time
          val = new Result(val.value / right.value, true);
        } else if (!val.isTime && !right.isTime) {
          // Int / Int -> Int
          val = new Result(val.value / right.value, false);
        } else {
          // Int / Time or Time / Time -> Error
          throw new IllegalArgumentException("Cannot divide by Time or Time/Time");
        }
      }
    }
    return val;
  }

  private Result _parseFactor() {
    // Reached when an operator has no operand, as in "1+".
    if (_pos >= _tokens.size()) throw new IllegalArgumentException("Unexpected end of expression");

    final String token = _tokens.get(_pos);
    _pos++;

    // Unary minus keeps the time flag, and it recurses, so "--5" gives 5.
    if (token.equals("-")) {
      final Result val = _parseFactor();
      return new Result(-val.value, val.isTime);
    }

    if (token.equals("(")) {
      final Result val = _parseExpression();
      if (_pos < _tokens.size() && _tokens.get(_pos).equals(")")) {
        _pos++;
        return val;
      } else {
        throw new IllegalArgumentException("Missing closing parenthesis");
      }
    }

    // Only the tokenizer's hh:mm:ss form contains a colon.
    if (token.contains(":")) {
      final long ms = _parseTime(token);
      return new Result(ms, true);
    }

    try {
      final long v = Long.parseLong(token);
      return new Result(v, false);
    } catch (final NumberFormatException e) {
      // A digit run too long for a long ends up here as well.
      throw new IllegalArgumentException("Invalid number or token: " + token);
    }
  }

  private long _parseTime(final String timeStr) {
    final String[] parts = timeStr.split(":");
    if (parts.length != 3) throw new IllegalArgumentException("Invalid time format: " + timeStr);
    try {
      final long h = Long.parseLong(parts[0]);
      final long m = Long.parseLong(parts[1]);
      final long s = Long.parseLong(parts[2]);
      // For example, 1:02:03 gives (3600 + 120 + 3) * 1000 = 3723000 ms.
      return (h * 3600 + m * 60 + s) * 1000; // Return in Milliseconds
    } catch (final NumberFormatException e) {
      throw new IllegalArgumentException("Invalid time format: " + timeStr);
    }
  }

  /**
   * value is in milliseconds when isTime is true, and a plain integer otherwise.
   */
  static class Result {
    final long value;
    final boolean isTime;

    Result(final long value, final boolean isTime) {
      this.value = value;
      this.isTime = isTime;
    }
  }
}

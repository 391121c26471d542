/*
 * Extends JavaParserTokenManager so that getNextToken first replays a queued token list, set
 * through setTokenList, and otherwise returns a new Token carrying only the matched kind.
 * getNextTokenKind skips comments and string literals and tells the scanner about each
 * identifier-like token inside them. jjFillToken hands back one shared Token every time, so the
 * token the superclass fills is not the one callers receive.
 */
package com.sun.forte4j.lwp;

public class CustomTokenManager extends JavaParserTokenManager {
    private final Token  t = new Token();
    private Token tokenList;
    /**
     * Caps the inner tokens read per comment or literal; after 50, scanning leaves it even if no
     * closing token was seen.
     */
    private static int MAX_ENDING_COMMENT_LENGTH = 50;
    JavaCharStream str;
    JavaIdScanner scanner;
    public CustomTokenManager(JavaCharStream str, JavaIdScanner s) {
        super(str);
        scanner = s;
        this.str = str;
    }

  public Token jjFillToken() {
      return t;
  }

      //Skips over comment tokens, reporting string literals found inside them to the scanner
  public final int getNextTokenKind() {
      // Goes through this class's getNextToken, so a queued token list is used first.
      getNextToken();
      int kind = jjmatchedKind;

      while (kind == MULTI_LINE_COMMENT_BEGIN || kind == LINE_COMMENT_BEGIN || kind == STRING_LITERAL_BEGIN) {
          int tokenCounter = 0;

          while (true) {
              // Calls the superclass directly, so the contents of a comment are never taken from
              // the queued list.
              super.getNextToken();
              tokenCounter++;
              if ((kind = jjmatchedKind) == ID_IN_COMMENT_STRING)
                  scanner.addUseInCommentOrStringLiteral();
              if (kind == LINE_COMMENT || kind == STRING_LITERAL || kind == MULTI_LINE_COMMENT || tokenCounter >= MAX_ENDING_COMMENT_LENGTH)
                  break;
          }
          // Reads the token after the closing one; the outer loop repeats if that one opens
          // another comment, so consecutive comments are all skipped.
          super.getNextToken();
          kind = jjmatchedKind;
      }
      return kind;
  }

  public final Token getNextToken() {
      if (tokenList == null) {
          super.getNextToken();
          return realFillToken();
      } else {
          Token ret = tokenList;
          tokenList = tokenList.next;
          return ret;
      }
  }

  /**
   * Only kind is set; the image and position fields keep their defaults.
   */
  public final Token realFillToken() {
      Token t = new Token();
      t.kind = jjmatchedKind;
      return t;
  }

  public void setTokenList(Token t) {
      tokenList = t;
  }


  public String getKeyWordImage(int kind) {
      return jjstrLiteralImages[kind];
  }
}

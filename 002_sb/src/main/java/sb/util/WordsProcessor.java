package sb.util;

/**
 * A util class for word processing.
 *
 */
public class WordsProcessor
{
    /**
     * Strings of Unicode letters, digits, ASCII punctuation, spaces and tabs, excluding '&'.
     */
    private static final String validTextItemPattern = "[\\p{L}\\p{Digit}]?+[\\p{L}\\p{Punct}\\p{Digit}\\p{Blank}&&[^&]]*[\\p{L}\\p{Digit}]?+";

    /**
     * Checks if a word is surrounded by non-alphanumeric characters or start/end of string.
     *
     * @param strSrc string where the word searched
     * @param posStart start position
     * @param posEnd end position
     * @return true if whole word is found, false otherwise
     */
    public static boolean isWholeWord(String strSrc, int posStart, int posEnd)
    {
        // posEnd is exclusive. In "a cat", positions 2..5 give true because index 1 is a space and
        // 5 is the string end.
        if (posStart == 0)
        {
            if (posEnd == strSrc.length())
            {
                return true;
            }
            if (Character.isLetterOrDigit(strSrc.charAt(posEnd)))
            {
                return false;
            }
        }
        else if (posEnd == strSrc.length())
        {
            if (Character.isLetterOrDigit(strSrc.charAt(posStart - 1)))
            {
                return false;
            }
        }
        else if (Character.isLetterOrDigit(strSrc.charAt(posStart - 1)) || Character.isLetterOrDigit(strSrc.charAt(posEnd)))
        {
            return false;
        }
        return true;
    }

    /**
     * Detects the real word by surrounding positions.
     *
     * @param strSrc source paragraph
     * @param strTarget searched string
     * @param posStart current start position
     * @param posEnd current end position
     * @return int array where 0 index is start position and 1 - end position
     */
    public static int[] detectWord(String strSrc, String strTarget, int posStart, int posEnd)
    {
        int start = posStart;
        int end = posEnd;

        // checking the end of search word
        for (int i = strTarget.length() - 1; i >= 0; --i)
        {
            char ch = strTarget.charAt(i);

            if (strTarget.length() <= 1 || ch >= 256 || Character.isLetterOrDigit(ch))
            {
                break;
            }
            --end;
        }

        // checking the beginning of search word
        for (int i = 0; i < strTarget.length() - 1; ++i)
        {
            char ch = strTarget.charAt(i);
            if (strTarget.length() <= 1 || ch >= 256 || Character.isLetterOrDigit(ch))
            {
                break;
            }
            ++start;
        }

        // check if we not exceed the string length
        if (strSrc.length() - end >= 1)
        {
            char ch = strSrc.charAt(end);
            while (ch < 256 && Character.isLetterOrDigit(ch))
            {
                ++end;
                if (end + 1 > strSrc.length())
                {
                    break;
                }
                ch = strSrc.charAt(end);
            }
        }

        // let's check the before-word character
        if (start > 0)
        {
            char ch = strSrc.charAt(start - 1);
            while (ch < 256 && Character.isLetterOrDigit(ch))
            {
                --start;
                if (start <= 0)
                {
                    break;
                }

                ch = strSrc.charAt(start - 1);
            }
        }

        return new int[] {start, end};
    }

    /**
     * Removes HTML tags from the string leaving only plain text.
     *
     * @param strHTML
     *            - HTML formatted string
     */
    public static String stripMarkup(String strHTML)
    {
        String temp = strHTML.replaceAll("\\<.+?\\>", "");
        // The first pattern cannot cross line breaks, so this pass removes comments that span
        // lines.
        temp = temp.replaceAll("\\<!--(.|\\s)*?--\\>", "");
        return temp.trim();
    }

    /**
     * Checks if a word is valid - consists only of letters or digits or white-spaces.
     *
     * @param strSrc string where the word searched
     * @return true if the word is valid, false otherwise
     */
    public static boolean isValidWord(String strSrc)
    {
        // An empty string is valid.
        for (int i = 0; i < strSrc.length(); ++i)
        {
            char ch = strSrc.charAt(i);

            if (!Character.isLetterOrDigit(ch) && !Character.isWhitespace(ch))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the given string is valid text item text.
     *
     * @param strSrc string to check
     * @return true if the word is valid, false otherwise
     */
    public static boolean isValidTextItemText(String strSrc)
    {
        //validate with regex - full pattern with all punctuations
        if (strSrc.matches(validTextItemPattern))
        {
            return true;
        }

        // validate the pattern by symbols
        for (int i = 0; i < strSrc.length(); ++i)
        {
            char ch = strSrc.charAt(i);

            // Only chars up to 256 are checked, and any higher char is accepted. Whitespace passes
            // unless it is a control char, so tab and newline fail, as does '&'.
            if ((ch <= 256) && !Character.isLetterOrDigit(ch) && !(Character.isWhitespace(ch) && !Character.isISOControl(ch)))
            {
                return false;
            }
        }
        return true;
    }
}

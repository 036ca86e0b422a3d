/*
 * Subclass of BizException whose four constructors pass a message, a cause, both or neither
 * straight to the superclass.
 */
package sb.exim;

import sb.biz.BizException;

public class EximException extends BizException {
    public EximException() {
        super();
    }

    public EximException(Throwable t) {
        super(t);
    }

    public EximException(String s) {
        super(s);
    }

    public EximException(String s, Throwable t) {
        super(s, t);
    }
}

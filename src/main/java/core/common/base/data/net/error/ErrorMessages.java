package core.common.base.data.net.error;

public final class ErrorMessages {
    private ErrorMessages() {
    }

    /** The text shown for a failed request: the failure's message, else its type. */
    public static String messageOf(Throwable throwable) {
        String message = throwable.getMessage();
        return message != null ? message : throwable.getClass().getSimpleName();
    }

    /** The code a tracker records for a failed request: the failure's type. */
    public static String codeOf(Throwable throwable) {
        return throwable.getClass().getSimpleName();
    }
}

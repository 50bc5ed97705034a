package H2;

/** Stand-in for Flutter's MethodChannel.Result; a() answers not implemented. */
public interface n_2 {
    void success(Object result);

    void error(String code, String message, Object details);

    void a();
}

package H2;

/** Stand-in for Flutter's MethodCallHandler. */
public interface m_2 {
    void a(l_2 call, n_2 result);
}

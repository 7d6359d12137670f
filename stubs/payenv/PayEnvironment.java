package payenv;

/** Stand-in for Alipay's environment switch (billing, not rebuilt). */
public class PayEnvironment {
    public enum Mode {ONLINE, SANDBOX}

    public static void setEnv(Mode env) {
    }
}

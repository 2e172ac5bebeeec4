package stubserver;

/** Registers every area module's paths on the server. */
final class Modules {
	private Modules() {
	}

	static void registerAll(StubServer s) {
		s.accounts.register();
		new Notes(s);
		new Tips(s);
		s.goods = new Goods(s);
		new Orgs(s);
		new Exchange(s);
	}
}

// Stand-in host: the Mixin service of the stand-in launcher (what Fabric Loader's launcher provides in the game).
// It hands the real Mixin library the classes of the game and the mod through SpielLader.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public class MixinDienst extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IClassTracker {
	static SpielLader lader;
	/** What Mixin applied, "mixin -> target", in order (Start reports it). */
	static final List<String> ANGEWANDT = new CopyOnWriteArrayList<>();
	private final IMixinAuditTrail spur = new IMixinAuditTrail() {
		@Override public void onApply(String ziel, String mixin) { ANGEWANDT.add(mixin + " -> " + ziel); }
		@Override public void onPostProcess(String ziel) {}
		@Override public void onGenerate(String ziel, String erzeuger) {}
	};

	IMixinTransformer transformer() {
		return getInternal(IMixinTransformerFactory.class).createTransformer();
	}

	@Override public String getName() { return "Schuetzenfest-Host"; }
	@Override public boolean isValid() { return true; }
	@Override public IClassProvider getClassProvider() { return this; }
	@Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
	@Override public ITransformerProvider getTransformerProvider() { return null; }
	@Override public IClassTracker getClassTracker() { return this; }
	@Override public IMixinAuditTrail getAuditTrail() { return spur; }
	@Override public Collection<String> getPlatformAgents() { return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault"); }
	@Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
	@Override public InputStream getResourceAsStream(String name) { return lader.getResourceAsStream(name); }
	@Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_21; }

	@Override public URL[] getClassPath() { return new URL[0]; }
	@Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, lader); }
	@Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, lader); }
	@Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, MixinDienst.class.getClassLoader()); }

	@Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
	@Override public ClassNode getClassNode(String name, boolean transformers) throws ClassNotFoundException, IOException { return getClassNode(name, transformers, 0); }
	@Override
	public ClassNode getClassNode(String name, boolean transformers, int flags) throws ClassNotFoundException, IOException {
		// The transformers flag is ignored, so the bytes are always the untransformed class file
		// read through the parent loader, whereas Fabric Loader's service can return bytes already
		// run through its own pre-Mixin step.
		byte[] bytes = lader.bytes(name.replace('/', '.'));
		if (bytes == null) throw new ClassNotFoundException(name);
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, flags);
		return node;
	}

	@Override public void registerInvalidClass(String name) {}
	@Override public boolean isClassLoaded(String name) { return lader.geladen(name); }
	@Override public String getClassRestrictions(String name) { return ""; }

	/** The global properties Mixin keeps (what a launcher's blackboard holds). */
	public static class Eigenschaften implements IGlobalPropertyService {
		private record Schluessel(String name) implements IPropertyKey {}
		private final Map<IPropertyKey, Object> werte = new HashMap<>();

		@Override public IPropertyKey resolveKey(String name) { return new Schluessel(name); }
		@SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key) { return (T) werte.get(key); }
		@Override public void setProperty(IPropertyKey key, Object value) { werte.put(key, value); }
		@SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key, T standard) { return (T) werte.getOrDefault(key, standard); }
		@Override public String getPropertyString(IPropertyKey key, String standard) { Object w = werte.get(key); return w == null ? standard : w.toString(); }
	}
}

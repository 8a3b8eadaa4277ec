package com.elsabex.mybatis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mybatis.generator.api.MyBatisGenerator;
import org.mybatis.generator.config.Configuration;
import org.mybatis.generator.config.xml.ConfigurationParser;
import org.mybatis.generator.internal.DefaultShellCallback;

/**
 * Runs MyBatis Generator on the shipped generatorConfig.xml and schema.sql, as the start does, and
 * holds the tests that every part shares. Each part's test class extends it.
 */
public abstract class GeneratorTest {

	/**
	 * Each test gets its own fresh folders, which JUnit deletes after the test, so runs never see
	 * each other's output.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by run and used by read, so read always looks in the folder of the last run.
	 */
	private File target;

	/** The name of the service's page method. */
	protected abstract String pageMethod();

	/** The name of the service impl's method that returns the mapper. */
	protected abstract String daoMethod();

	/**
	 * Runs the generator into target, on the configuration's text as edit leaves it.
	 */
	protected void run(File target, UnaryOperator<String> edit) throws Exception {
		// A second run in the same test moves every later read to that run's folder.
		this.target = target;
		// These are set before parsing, so placeholders in the configuration's text can resolve to
		// them.
		System.setProperty("generator.target", target.getPath());
		// Both paths are relative to the working directory, so the tests must run from a module
		// folder that sits one level under the shipped files.
		System.setProperty("generator.schema", new File("../schema.sql").getAbsolutePath());
		String config = new String(Files.readAllBytes(Paths.get("../generatorConfig.xml")), StandardCharsets.UTF_8);
		List<String> warnings = new ArrayList<String>();
		// The edit works on the raw XML text, so it can blank values or add attributes before the
		// parser checks anything.
		Configuration configuration = new ConfigurationParser(warnings).parseConfiguration(new StringReader(edit.apply(config)));
		// false tells the callback never to overwrite, which existingFilesAreKept relies on; null
		// means no progress reporting.
		new MyBatisGenerator(configuration, new DefaultShellCallback(false), warnings).generate(null);
	}

	/**
	 * The text of a file the last run wrote under com/maiyue/demo, with each run of white space
	 * made one space, or null when there is no such file.
	 */
	protected String read(String path) throws Exception {
		File file = new File(target, "com/maiyue/demo/" + path);
		// Collapsing white space lets the asserted snippets ignore line breaks and indentation,
		// e.g. "{\n\t\treturn x;" reads as "{ return x;".
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replaceAll("\\s+", " ") : null;
	}

	/**
	 * Blanks the named properties of one plugin in the configuration's text.
	 */
	protected static String blank(String config, String plugin, String... names) {
		// The closing quote stops a match on a longer class name that starts with plugin; a plugin
		// not in the text gives -1 and a substring exception.
		int start = config.indexOf("com.elsabex.mybatis." + plugin + "\"");
		// The first closing tag after start bounds the block to that one plugin, so the same
		// property name in another plugin is left alone.
		int end = config.indexOf("</plugin>", start);
		String block = config.substring(start, end);
		for (String name : names) {
			// This keeps name="x" value=" and drops everything up to the closing quote, so
			// value="a.B" becomes value="". Each name is used as a regex and must be a plain
			// identifier.
			block = block.replaceAll("(name=\"" + name + "\" value=\")[^\"]*", "$1");
		}
		return config.substring(0, start) + block + config.substring(end);
	}

	@Test
	public void daoExtendsDaoSuperClassAndDeclaresSelectByExample() throws Exception {
		run(folder.newFolder(), config -> config);
		String dao = read("dao/SysUserMapper.java");
		assertTrue(dao, dao.contains("package com.maiyue.demo.dao;"));
		assertTrue(dao, dao.contains("public interface SysUserMapper extends com.maiyue.base.dao.BaseDao<SysUser, String> {"));
		assertTrue(dao, dao.contains("List<SysUser> selectByExample(SysUserExample example);"));
	}

	@Test
	public void blankOptionalPropertiesLeaveTheirPartsOut() throws Exception {
		// The inner calls blank three plugins; replace then adds the attribute to every table tag,
		// not just the first.
		run(folder.newFolder(), config -> blank(blank(blank(config,
				"MapperPlugin", "daoSuperClass", "serializeSuperClass"),
				"ServicePlugin", "serviceSuperClass", "serviceImplSuperClass", "serializeSuperClass", "daoSuperClass"),
				"ControllerPlugin", "bindDataClass", "baseControllerClass", "pid")
				.replace("<table ", "<table enableSelectByExample=\"false\" "));
		String dao = read("dao/SysUserMapper.java");
		// With white space collapsed, an empty interface body reads as "{ }".
		assertTrue(dao, dao.contains("public interface SysUserMapper { }"));
		String service = read("service/SysUserService.java");
		assertTrue(service, service.contains("public interface SysUserService {"));
		assertFalse(service, service.contains("selectByExample"));
		// each table's impl falls back to its own mapper type, which takes no type arguments, and
		// with no super class nothing is overridden but the service's page method, which has
		// nothing to page through
		for (String model : new String[] {"SysUser", "SysRole"}) {
			String impl = read("service/impl/" + model + "ServiceImpl.java");
			assertTrue(impl, impl.contains("public class " + model + "ServiceImpl implements " + model + "Service {"));
			assertTrue(impl, impl.contains("*/ public " + model + "Mapper " + daoMethod() + "() {"));
			assertTrue(impl, impl.contains("@Override public ") && impl.contains(pageMethod() + "(")
					&& impl.contains("{ throw new UnsupportedOperationException(\"" + pageMethod() + " needs serviceImplSuperClass\"); }"));
			assertFalse(impl, impl.contains("selectByExample"));
		}
		String controller = read("controller/SysUserController.java");
		assertTrue(controller, controller.contains("public class SysUserController {"));
		assertFalse(controller, controller.contains("initBinder") || controller.contains("@RequiresPermissions")
				|| controller.contains("getButtonPermission"));

		// a blank serializeSuperClass is String on the DAO; no impl package, no impl
		run(folder.newFolder(), config -> blank(blank(config, "MapperPlugin", "serializeSuperClass"),
				"ServicePlugin", "serviceImplTargetPackage"));
		dao = read("dao/SysUserMapper.java");
		assertTrue(dao, dao.contains("extends com.maiyue.base.dao.BaseDao<SysUser, String> {"));
		assertNotNull(read("service/SysUserService.java"));
		assertNull(read("service/impl/SysUserServiceImpl.java"));
	}

	@Test
	public void blankRequiredPropertyTurnsOnlyThatPluginOff() throws Exception {
		// One blank required property turns off only its own plugin; the other two plugins still
		// write.
		run(folder.newFolder(), config -> blank(config, "MapperPlugin", "daoTargetProject"));
		assertNull(read("dao/SysUserMapper.java"));
		assertNotNull(read("service/impl/SysUserServiceImpl.java"));
		assertNotNull(read("controller/SysUserController.java"));

		run(folder.newFolder(), config -> blank(config, "ServicePlugin", "serviceTargetPackage"));
		assertNull(read("service/SysUserService.java"));
		assertNull(read("service/impl/SysUserServiceImpl.java"));
		// The generator still writes the mapper XML, but findByPage is not added to it.
		assertFalse(read("mapper/SysUserMapper.xml").contains("findByPage"));
		assertNotNull(read("dao/SysUserMapper.java"));
		assertNotNull(read("controller/SysUserController.java"));

		run(folder.newFolder(), config -> blank(config, "ControllerPlugin", "servicePackage"));
		assertNull(read("controller/SysUserController.java"));
		assertNotNull(read("dao/SysUserMapper.java"));
		assertNotNull(read("service/impl/SysUserServiceImpl.java"));
	}

	@Test
	public void existingFilesAreKept() throws Exception {
		File target = folder.newFolder();
		String[] kept = {"dao/SysUserMapper.java", "service/SysUserService.java",
				"service/impl/SysUserServiceImpl.java", "controller/SysUserController.java"};
		for (String path : kept) {
			File file = new File(target, "com/maiyue/demo/" + path);
			file.getParentFile().mkdirs();
			// "kept" has no white space, so read returns it unchanged.
			Files.write(file.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		}
		run(target, config -> config);
		for (String path : kept) {
			assertEquals(path, "kept", read(path));
		}
		// nothing beside them either, such as the SysUserMapper.java.1 that the generator writes
		// for a file it may not overwrite
		String[] dao = new File(target, "com/maiyue/demo/dao").list();
		Arrays.sort(dao);
		assertArrayEquals(new String[] {"SysRoleMapper.java", "SysUserMapper.java"}, dao);
		// Files that did not exist yet are still written.
		assertNotNull(read("controller/SysRoleController.java"));
	}
}

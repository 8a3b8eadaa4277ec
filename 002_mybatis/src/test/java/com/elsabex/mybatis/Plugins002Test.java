/*
 * Plugins002Test reruns GeneratorTest's shared checks with this part's names, getPageData for the
 * service page method and getMapper for the impl's mapper getter, and adds two tests on the
 * default configuration. The first checks the SysRole service, its impl, and a findByPage select
 * that can filter on an ids list and sort by a named column. The second checks the REST
 * controller's mappings and permission ids, its imports and its error reply.
 */
package com.elsabex.mybatis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Plugins002Test extends GeneratorTest {

	@Override
	protected String pageMethod() {
		// Unlike 001's page method, this one takes only the params map and returns a PageInfo.
		return "getPageData";
	}

	@Override
	protected String daoMethod() {
		return "getMapper";
	}

	@Test
	public void serviceHasPageMethodAndSelectByExampleAndFindByPage() throws Exception {
		run(folder.newFolder(), config -> config);
		String service = read("service/SysRoleService.java");
		assertTrue(service, service.contains("public interface SysRoleService extends com.maiyue.base.service.BaseService<SysRole, String> {"));
		assertTrue(service, service.contains("PageInfo<SysRole> getPageData(Map<String, Object> params);"));
		assertTrue(service, service.contains("List<SysRole> selectByExample(SysRoleExample example);"));
		String impl = read("service/impl/SysRoleServiceImpl.java");
		assertTrue(impl, impl.contains("@Service(\"sysRoleService\") public class SysRoleServiceImpl extends com.maiyue.base.service.BaseServiceImpl<SysRole, String> implements SysRoleService {"));
		assertTrue(impl, impl.contains("public com.maiyue.base.dao.BaseDao<SysRole, String> getMapper() { return sysRoleMapper; }"));
		// The impl hands the params straight to super.findByPage, with no statement id, unlike
		// 001's getPageForOffset.
		assertTrue(impl, impl.contains("public PageInfo<SysRole> getPageData(Map<String, Object> params) { return super.findByPage(params); }"));
		assertTrue(impl, impl.contains("public List<SysRole> selectByExample(SysRoleExample example) { return sysRoleMapper.selectByExample(example); }"));
		String xml = read("mapper/SysRoleMapper.xml");
		// Beside one clause per column, the select expects an ids filter that expands the list
		// into ID IN (...) through foreach, and an order block entered only when order is
		// non-null.
		assertTrue(xml, xml.contains("<select id=\"findByPage\" parameterType=\"java.util.HashMap\" resultMap=\"BaseResultMap\">"
				+ " select <include refid=\"Base_Column_List\"/> from SYS_ROLE <where>"
				+ " <if test=\"id != null\"> AND ID = #{id,jdbcType=VARCHAR} </if>"
				+ " <if test=\"roleName != null\"> AND ROLE_NAME = #{roleName,jdbcType=VARCHAR} </if>"
				+ " <if test=\"ids != null\"> AND ID IN <foreach collection=\"ids\" index=\"index\" item=\"item\" open=\"(\" separator=\",\" close=\")\">"
				+ " #{item,jdbcType=VARCHAR} </foreach> </if> </where>"
				+ " <if test=\"order != null\"> <choose>"
				+ " <when test='order.equalsIgnoreCase(\"ID\")'> ORDER BY ID"));
		// Each sortable column gets a when branch; ASC or DESC is appended only when sorting
		// matches one of them, ignoring case, so any other sorting value adds no direction.
		assertTrue(xml, xml.contains("<when test='order.equalsIgnoreCase(\"ROLE_NAME\")'> ORDER BY ROLE_NAME"
				+ " <if test='sorting != null and sorting.equalsIgnoreCase(\"ASC\")'> ASC</if>"
				+ " <if test='sorting != null and sorting.equalsIgnoreCase(\"DESC\")'> DESC</if>"
				+ " </when> </choose> </if> </select>"));
	}

	@Test
	public void controllerMapsEachActionWithPermissionIdsCountingFromPid() throws Exception {
		run(folder.newFolder(), config -> config);
		// Ids run on across both models, 101 to 104 for SysUser and 105 to 108 for SysRole; every
		// action here is mapped for POST only.
		int id = 100;
		for (String model : new String[] {"SysUser", "SysRole"}) {
			String controller = read("controller/" + model + "Controller.java");
			assertTrue(controller, controller.contains("@RestController @RequestMapping(\"/admin/*\") @Api(value = \"" + model
					+ "Controller\", description = \"\") public class " + model + "Controller extends BaseController {"));
			for (String action : new String[] {"getPage", "newly", "editor", "findById"}) {
				id++;
				assertTrue(model + " " + action, controller.contains("@RequiresPermissions(\"" + id
						+ "\") @RequestMapping(value=\"" + action + "\",method= RequestMethod.POST)"));
			}
		}
		String controller = read("controller/SysUserController.java");
		assertTrue(controller, controller.contains("binder.registerCustomEditor(Date.class, new DateEditor());"));
		assertTrue(controller, controller.contains("PageInfo<SysUser> data = sysUserService.getPageData(params);"));
		assertTrue(controller, controller.contains("SysUser sysUser = sysUserService.selectById(id);"));
		assertTrue(controller, controller.contains("import com.maiyue.base.utils.ComUtil;")
				&& controller.contains("import org.apache.commons.lang3.StringUtils;") && controller.contains("import org.slf4j.Logger;"));
		// an exception with no cause reports its own message
		assertTrue(controller, controller.contains("return ResponseUtil.RetErrorInfo((e.getCause() != null ? e.getCause() : e).getMessage());"));
		// Calling getMessage on a null cause would throw a NullPointerException, so no unguarded
		// e.getCause().getMessage() may be left anywhere in the controller.
		assertFalse(controller, controller.contains("e.getCause().getMessage()"));
	}
}

/*
 * Plugins001Test reruns GeneratorTest's shared checks with this part's names, getPageForOffset for
 * the service page method and getDao for the impl's mapper getter, and adds two tests on the
 * default configuration. The first checks the service interface, its impl and the findByPage
 * select in the mapper XML. The second checks the controller's permission ids, its request
 * mappings and the view path.
 */
package com.elsabex.mybatis;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Plugins001Test extends GeneratorTest {

	@Override
	protected String pageMethod() {
		// The shared test for blank properties expects the impl to override this method and throw
		// UnsupportedOperationException with a message that starts with this name.
		return "getPageForOffset";
	}

	@Override
	protected String daoMethod() {
		// The shared test expects a getter with this name that returns the table's own mapper type
		// when daoSuperClass is blank.
		return "getDao";
	}

	@Test
	public void serviceHasPageMethodAndSelectByExampleAndFindByPage() throws Exception {
		run(folder.newFolder(), config -> config);
		String service = read("service/SysUserService.java");
		assertTrue(service, service.contains("public interface SysUserService extends com.maiyue.base.service.BaseService<SysUser, String> {"));
		assertTrue(service, service.contains("PageBean<SysUser> getPageForOffset(Integer offset, Integer pageSize, Map<String, Object> params);"));
		assertTrue(service, service.contains("List<SysUser> selectByExample(SysUserExample example);"));
		String impl = read("service/impl/SysUserServiceImpl.java");
		assertTrue(impl, impl.contains("@Service(\"sysUserService\") public class SysUserServiceImpl extends com.maiyue.base.service.BaseServiceImpl<SysUser, String> implements SysUserService {"));
		assertTrue(impl, impl.contains("@Autowired private SysUserMapper sysUserMapper;"));
		assertTrue(impl, impl.contains("public com.maiyue.base.dao.BaseDao<SysUser, String> getDao() { return sysUserMapper; }"));
		// The impl passes the full statement id to the super class: the mapper XML's namespace
		// com.maiyue.demo.mapper.SysUserMapper followed by findByPage.
		assertTrue(impl, impl.contains("public PageBean<SysUser> getPageForOffset(Integer offset, Integer pageSize, Map<String, Object> params) {"
				+ " return super.getPageForOffset(offset,pageSize,params,\"com.maiyue.demo.mapper.SysUserMapper.findByPage\"); }"));
		assertTrue(impl, impl.contains("public List<SysUser> selectByExample(SysUserExample example) { return sysUserMapper.selectByExample(example); }"));
		String xml = read("mapper/SysUserMapper.xml");
		// The select holds one optional AND clause per SYS_USER column, so the test expects
		// exactly ID, USER_NAME and CREATE_TIME, in that order and with their JDBC types.
		assertTrue(xml, xml.contains("<select id=\"findByPage\" parameterType=\"java.util.HashMap\" resultMap=\"BaseResultMap\">"
				+ " select <include refid=\"Base_Column_List\" /> from SYS_USER <where>"
				+ " <if test=\"id != null\"> AND ID = #{id,jdbcType=VARCHAR} </if>"
				+ " <if test=\"userName != null\"> AND USER_NAME = #{userName,jdbcType=VARCHAR} </if>"
				+ " <if test=\"createTime != null\"> AND CREATE_TIME = #{createTime,jdbcType=TIMESTAMP} </if>"
				+ " </where> </select>"));
	}

	@Test
	public void controllerMapsEachActionWithPermissionIdsCountingFromPid() throws Exception {
		run(folder.newFolder(), config -> config);
		String[] actions = {"list", "add", "edit", "delete"};
		// The id is not reset between models, so SysUser's list, add, edit and delete take 101 to
		// 104 and SysRole's take 105 to 108; getButtonPermission gets each model's first id, 101
		// and then 105.
		int id = 100;
		for (String model : new String[] {"SysUser", "SysRole"}) {
			String controller = read("controller/" + model + "Controller.java");
			assertTrue(controller, controller.contains("@Controller @RequestMapping(\"admin/*\") public class " + model + "Controller extends BaseController {"));
			assertTrue(controller, controller.contains("super.getButtonPermission(\"" + (id + 1) + "\")"));
			for (String action : actions) {
				id++;
				// Delete is mapped for POST only; every other action has a GET and a POST mapping
				// that share one permission id.
				for (String method : action.equals("delete") ? new String[] {"POST"} : new String[] {"GET", "POST"}) {
					assertTrue(model + " " + action + " " + method, controller.contains("@RequiresPermissions(\"" + id
							+ "\") @RequestMapping(value=\"" + action + "\",method= RequestMethod." + method + ")"));
				}
			}
		}
		String controller = read("controller/SysUserController.java");
		assertTrue(controller, controller.contains("binder.registerCustomEditor(Date.class, new DateEditor());"));
		assertTrue(controller, controller.contains("if(order != null){ params.put(\"order\",order); }"
				+ " PageBean<SysUser> pageBean = sysUserService.getPageForOffset(offset,limit,params);"));
		assertTrue(controller, controller.contains("return \"admin/sysUser/edit\";"));

		// a blank jspDir leaves the folder out of the views
		run(folder.newFolder(), config -> blank(config, "ControllerPlugin", "jspDir"));
		controller = read("controller/SysUserController.java");
		// With jspDir blank the view loses its admin/ prefix, so admin/sysUser/edit becomes
		// sysUser/edit.
		assertTrue(controller, controller.contains("return \"sysUser/edit\";"));
	}
}

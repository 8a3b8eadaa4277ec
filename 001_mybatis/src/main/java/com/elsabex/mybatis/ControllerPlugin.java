/*
 * Adds a Spring MVC controller class for each MyBatis Generator table that has a generated type
 * whose short name ends in "Mapper". validate must run first, because it copies the plugin
 * properties into the fields that every later step reads. contextGenerateAdditionalJavaFiles then
 * calls createController for each generated file; createController builds the class, its service
 * field and imports, and calls the bind, list, add, edit and delete builders in that order. Those
 * builders share createControllerMethod and getControllerParam, and they all advance the pid
 * field, so permission ids keep counting up across every controller in one run.
 */
package com.elsabex.mybatis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mybatis.generator.api.GeneratedJavaFile;
import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.ShellCallback;
import org.mybatis.generator.api.dom.java.CompilationUnit;
import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.java.TopLevelClass;
import org.mybatis.generator.internal.DefaultShellCallback;

/**
 * Controller层生成插件
 */
public class ControllerPlugin extends PluginAdapter{
	/**
	 * Joined with the controller short name to form the class's fully qualified name, and also
	 * passed to PluginUtils.addClassJavafile as the output package.
	 */
	private String controllerTargetPackage; //Controller生成的包
	private String controllerTargetProject; //Controller生成的目标项目
	private String servicePackage; //service的包路径
	private String controllerDir;          //controller请求路径的前缀
	private String bindDataClass;          //controller注册日期格式化的类
	private String baseControllerClass; //基础类
	/**
	 * Holds the permission id for the next group of methods. Each of the four builders increments
	 * it before creating methods, and it is never reset between tables, so the ids stay distinct
	 * across all generated controllers in a run.
	 */
	private Integer pid;                   //权限id，大于0时生成权限注解
	private String jspDir;             //jsp文件存放路径
	
	/**
	 * Uses a year/month/day pattern with slashes and only formats the generation time stamped into
	 * each controller's class Javadoc.
	 */
	private SimpleDateFormat sdf = null;
	
	/**
	 * Built with overwrite turned off and handed to PluginUtils.addClassJavafile along with every
	 * controller.
	 */
	private ShellCallback shellCallback = null;

	/**
	 * The configuration fields stay null until validate reads the plugin properties, so validate
	 * must run before any generation method.
	 */
	public ControllerPlugin() {
        shellCallback = new DefaultShellCallback(false);
        sdf = new SimpleDateFormat("yyyy/MM/dd");
	}
	
	/**
	 * 读取插件配置，判断是否存在controller必要的元素，
	 * PluginAdapter中定义了一个properties，指向plugin标签下的<property>节点
	 */
	@Override
	public boolean validate(List<String> warnings) {
		// Only controllerTargetProject, controllerTargetPackage, controllerDir and servicePackage
		// are checked. bindDataClass, jspDir and baseControllerClass may be absent, and the code
		// that uses them checks for blank values itself.
		controllerTargetProject = this.properties.getProperty("controllerTargetProject");
		boolean controllerTargetProjectValid = StringUtils.isNoneBlank(controllerTargetProject);
		controllerTargetPackage = this.properties.getProperty("controllerTargetPackage");
		boolean controllerTargetPackageValid = StringUtils.isNoneBlank(controllerTargetPackage);
		controllerDir = this.properties.getProperty("controllerDir");
		boolean controllerDirValid = StringUtils.isNoneBlank(controllerDir);
		servicePackage = this.properties.getProperty("servicePackage");
		boolean servicePackageValid = StringUtils.isNoneBlank(servicePackage);
		bindDataClass = this.properties.getProperty("bindDataClass");
		
		// A blank or missing pid becomes 0, which turns off permission annotations. A non-numeric
		// value makes Integer.parseInt throw NumberFormatException, so validate fails with that
		// exception rather than returning false.
		String pidStr = this.properties.getProperty("pid");
		if (StringUtils.isNotBlank(pidStr)) {
			pid = Integer.parseInt(pidStr);
		} else {
			pid = 0;
		}
		jspDir = this.properties.getProperty("jspDir");
		
		baseControllerClass = this.properties.getProperty("baseControllerClass");
		
		// Returns true only when all four required properties are non-blank. Any blank one gives
		// false without adding a message to warnings.
		return controllerTargetProjectValid && controllerTargetPackageValid
				&& controllerDirValid && servicePackageValid;
	}
	/**
	 * 为每个生成的Mapper文件生成对应的controller。
	 */
	@Override
	public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
		// Collects only the controllers produced for this table; createController appends to it
		// and returns the same list.
		List<GeneratedJavaFile> controllerJavaFiles = new ArrayList<GeneratedJavaFile>();
		// Walks every Java file generated for this table. Files whose short name does not end in
		// "Mapper", such as model classes, add nothing.
		for (GeneratedJavaFile javaFile : introspectedTable.getGeneratedJavaFiles()) {
			createController(controllerJavaFiles,javaFile,introspectedTable);
		}
		return controllerJavaFiles;
	}
	
	/**
	 * 根据Mapper文件生成controller类，并加入到文件列表中
	 * @param files
	 * @param javaFile
	 * @param introspectedTable
	 * @return
	 */
	private List<GeneratedJavaFile> createController(List<GeneratedJavaFile> files,GeneratedJavaFile javaFile
			,IntrospectedTable introspectedTable) {
		
		// Skips all work when the target project is blank. After a successful validate this check
		// always passes.
		if (StringUtils.isNotBlank(controllerTargetProject)) {
			CompilationUnit unit = javaFile.getCompilationUnit();
			FullyQualifiedJavaType unitType = unit.getType();
			String shortName = unitType.getShortName();
			// Only mapper types get a controller. The mapper's name is the single source for both
			// the controller name and the service name.
			if (shortName.endsWith("Mapper")) {
				// For example, "UserMapper" gives controllerName "UserController" and serviceName
				// "UserService". The class becomes controllerTargetPackage + ".UserController",
				// and the service type becomes servicePackage + ".UserService".
				String controllerName = shortName.replace("Mapper", "Controller");
				String serviceName = shortName.replace("Mapper", "Service");
				TopLevelClass controllerLevelClass = new TopLevelClass(controllerTargetPackage + "." + controllerName);
				//设置public
				controllerLevelClass.setVisibility(JavaVisibility.PUBLIC);
				//设置类注释
				controllerLevelClass.addJavaDocLine("/**");
				controllerLevelClass.addJavaDocLine(" * " + controllerName);
				// Stamps the time this plugin ran, formatted with sdf, into the class Javadoc.
				controllerLevelClass.addJavaDocLine(" * "+sdf.format(new Date()));
				controllerLevelClass.addJavaDocLine(" */");
				//设置类注解
				controllerLevelClass.addAnnotation("@Controller");
				controllerLevelClass.addAnnotation("@RequestMapping(\""+controllerDir+"/*\")");
				//声明类注解所需对象
				FullyQualifiedJavaType controllerType = new FullyQualifiedJavaType("org.springframework.stereotype.Controller");
				FullyQualifiedJavaType requestMappingType = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.RequestMapping");
				//设置字段属性
				FullyQualifiedJavaType resourceType = new FullyQualifiedJavaType("javax.annotation.Resource");
				// The field name and the @Resource name both come from this type's short name,
				// which equals serviceName. The generated bodies call
				// PluginUtils.uncapitalize(serviceName), so they refer to this same field.
				FullyQualifiedJavaType serviceType = new FullyQualifiedJavaType(servicePackage+"."+serviceName);
				FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
				FullyQualifiedJavaType reflectUtilType = new FullyQualifiedJavaType("com.maiyue.base.utils.ReflectUtil");
				FullyQualifiedJavaType requestMethodType = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.RequestMethod");
				FullyQualifiedJavaType requestParamType = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.RequestParam");
				FullyQualifiedJavaType comUtilType = new FullyQualifiedJavaType("com.maiyue.base.utils.ComUtil");
				// Without a base class the controller extends nothing. The list GET method only
				// calls super.getButtonPermission when this base class is set.
				if (StringUtils.isNotBlank(baseControllerClass)) {
					FullyQualifiedJavaType baseControllerType = new FullyQualifiedJavaType(baseControllerClass);
					controllerLevelClass.setSuperClass(baseControllerType);
					controllerLevelClass.addImportedType(baseControllerType);
				}
				Field field = new Field();
				// Names the bean to inject. It matches the field name, so the service bean must be
				// registered under that uncapitalized name.
				field.addAnnotation("@Resource(name = \""+PluginUtils.uncapitalize(serviceType.getShortName())+"\")");
				field.setName(PluginUtils.uncapitalize(serviceType.getShortName()));
				field.setType(serviceType);
				field.setVisibility(JavaVisibility.PRIVATE);
				controllerLevelClass.addField(field);
				//添加需要导入的类
				controllerLevelClass.addImportedType(reflectUtilType);
				controllerLevelClass.addImportedType(requestMethodType);
				controllerLevelClass.addImportedType(requestParamType);
				controllerLevelClass.addImportedType(controllerType);
				controllerLevelClass.addImportedType(requestMappingType);
				controllerLevelClass.addImportedType(resourceType);
				controllerLevelClass.addImportedType(PluginUtils.getModelMapType());
				controllerLevelClass.addImportedType(serviceType);
				controllerLevelClass.addImportedType(FullyQualifiedJavaType.getDateInstance());
				controllerLevelClass.addImportedType(FullyQualifiedJavaType.getStringInstance());
				controllerLevelClass.addImportedType(modelType);
				controllerLevelClass.addImportedType(PluginUtils.getIntegerType());
				controllerLevelClass.addImportedType(PluginUtils.getHttpRequestType());
				controllerLevelClass.addImportedType(PluginUtils.getHttpResponseType());
				controllerLevelClass.addImportedType(PluginUtils.getPageBeanType());
				controllerLevelClass.addImportedType(FullyQualifiedJavaType.getNewHashMapInstance());
				controllerLevelClass.addImportedType(FullyQualifiedJavaType.getNewMapInstance());
				controllerLevelClass.addImportedType(comUtilType);
				
				//添加方法
				//添加绑定数据注解
				createBindDataMethod(controllerLevelClass);
				//添加分页查询
				createListMethod(controllerLevelClass,introspectedTable,serviceName);
				//添加ajax新增方法
				createAddMethod(controllerLevelClass,introspectedTable,serviceName);
				//添加修改方法
				createEditMethod(controllerLevelClass,introspectedTable,serviceName);
				//添加删除方法
				createDeleteMethod(controllerLevelClass,introspectedTable,serviceName);
				//添加controller类到文件中
				PluginUtils.addClassJavafile(context,files,controllerTargetProject,
						controllerTargetPackage,controllerLevelClass,shellCallback);
			}
		}
		return files;
	}
	
	/**
	 * 创建绑定数据的注解
	 * @param topLevelClass
	 * @return
	 */
	private TopLevelClass createBindDataMethod(TopLevelClass topLevelClass) {
		// The initBinder method is produced only when bindDataClass is configured; otherwise the
		// class keeps no binder.
		if (StringUtils.isNotBlank(bindDataClass)) {
			Method method = new Method();
			//设置方法名和可见性
			method.setName("initBinder");
			method.setVisibility(JavaVisibility.PUBLIC);
			FullyQualifiedJavaType initBinderType = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.InitBinder");
			//设置方法注解
			method.addAnnotation("@InitBinder");
			//设置方法参数
			FullyQualifiedJavaType webDataBinderType = new FullyQualifiedJavaType("org.springframework.web.bind.WebDataBinder");
			method.addParameter(new Parameter(webDataBinderType,"binder"));
			//设置方法体
			FullyQualifiedJavaType dataBinderType = new FullyQualifiedJavaType(bindDataClass);
			// The generated code creates the editor by short name through new, so bindDataClass
			// must name a class with a no-argument constructor. Its import is added below for that
			// reason.
			method.addBodyLine("binder.registerCustomEditor(Date.class, new "+dataBinderType.getShortName()+"());");
			topLevelClass.addMethod(method);
			//添加需要导入的类
			topLevelClass.addImportedType(FullyQualifiedJavaType.getDateInstance());
			topLevelClass.addImportedType(dataBinderType);
			topLevelClass.addImportedType(webDataBinderType);
			topLevelClass.addImportedType(initBinderType);
		}
		return topLevelClass;
	}
	
	/**
	 * 创建分页查询方法
	 * @param topLevelClass
	 * @param introspectedTable
	 * @param serviceName
	 * @return
	 */
	private TopLevelClass createListMethod(TopLevelClass topLevelClass,IntrospectedTable introspectedTable,String serviceName) {
		//pid大于0时，每生成一组方法权限id加一
		if (this.pid > 0) {
			// Runs before createControllerMethod reads pid, so both list methods share the
			// incremented value. For example, with a configured pid of 100, the list methods get
			// 101, add 102, edit 103 and delete 104, and the next table's list gets 105.
			this.pid++;
		}
        // The GET body already holds the return statement at index 0, which is why the inserts at
        // indexes 0 and 1 below land ahead of it.
        Method getMethod = createControllerMethod(topLevelClass,"list","GET",introspectedTable);
        getMethod.addJavaDocLine("/**");
        getMethod.addJavaDocLine(" * \u74ba\u5ba0\u6d46\u9352\u677f\u57aa\u741b\u3129\u3009\u95c8\ufffd");
        getMethod.addJavaDocLine(" */");
        getMethod.setVisibility(JavaVisibility.PUBLIC);
        
        // The button-permission line needs both a positive pid and a base class, because it calls
        // super.getButtonPermission. The pid is written as a string literal, for example "101".
        if(this.pid > 0 && StringUtils.isNotBlank(baseControllerClass)){
            getMethod.addBodyLine(0,"//\u93cd\u89c4\u5d41list\u9428\u52ec\u6f48\u95c4\u601aD,\u93cc\u30e8\ue1d7\u93b5\ufffd\u93c8\u5874ist\u6924\u7538\u6f70\u6d93\u5a43\u6a09\u7ec0\u8679\u6b91\u93b8\u5910\u6333");
            // Puts the result under "buttons" in the model before the view name is returned.
            getMethod.addBodyLine(1,"model.put(\"buttons\",super.getButtonPermission(\""+this.pid+"\"));");
        }
        
        topLevelClass.addMethod(getMethod);
        // Starts with a body of "ModelMap model = new ModelMap();" at index 0 and "return model;"
        // at index 1.
        Method postMethod = createControllerMethod(topLevelClass,"list","POST",introspectedTable);
        postMethod.setVisibility(JavaVisibility.PUBLIC);
        //设置查询条件的参数
        Parameter orderParam = getControllerParam(FullyQualifiedJavaType.getStringInstance(),"order",false);
        postMethod.addParameter(orderParam);
        Parameter limitParam = getControllerParam(PluginUtils.getIntegerType(),"limit",false);
        postMethod.addParameter(limitParam);
        Parameter offsetParam = getControllerParam(PluginUtils.getIntegerType(),"offset",false);
        postMethod.addParameter(offsetParam);
        Parameter beginTimeParam = getControllerParam(FullyQualifiedJavaType.getDateInstance(),"beginTime",false);
        postMethod.addParameter(beginTimeParam);
        Parameter endTimeParam = getControllerParam(FullyQualifiedJavaType.getDateInstance(),"endTime",false);
        postMethod.addParameter(endTimeParam);
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        // The model parameter has no @RequestParam, so Spring binds the request fields onto the
        // model object by name.
        postMethod.addParameter(new Parameter(modelType, PluginUtils.uncapitalize(modelType.getShortName())));
        //设置方法体 POST
        String modelName = PluginUtils.uncapitalize(modelType.getShortName());
        // Indexes 1 to 16 fill the body in order after the ModelMap declaration. Each insert
        // pushes "return model;" further down, so it stays the last line.
        postMethod.addBodyLine(1,"Map<String,Object> params = new HashMap<String, Object>();");
        postMethod.addBodyLine(2,"if("+modelName+" != null){");
        postMethod.addBodyLine(3,"params = ReflectUtil.beanToMap("+modelName+",true);");
        postMethod.addBodyLine(4,"}");
        postMethod.addBodyLine(5,"if(beginTime != null){");
        postMethod.addBodyLine(6,"params.put(\"beginTime\",beginTime);");
        postMethod.addBodyLine(7,"}");
        postMethod.addBodyLine(8,"if(endTime != null){");
        postMethod.addBodyLine(9,"params.put(\"endTime\",endTime);");
        postMethod.addBodyLine(10,"}");
        postMethod.addBodyLine(11,"if(order != null){");
        postMethod.addBodyLine(12,"params.put(\"order\",order);");
        postMethod.addBodyLine(13,"}");
        // The service's page result provides "rows" from getData and "total" from getAllRow, which
        // become the JSON keys of the POST response.
        postMethod.addBodyLine(14,"PageBean<"+modelType.getShortName()+"> pageBean = "+PluginUtils.uncapitalize(serviceName)+".getPageForOffset(offset,limit,params);");
        postMethod.addBodyLine(15,"model.put(\"rows\",pageBean.getData());");
        postMethod.addBodyLine(16,"model.put(\"total\",pageBean.getAllRow());");
        topLevelClass.addMethod(postMethod);
		return topLevelClass;
	}
	/**
	 * 创建添加方法
	 * @param topLevelClass
	 * @param introspectedTable
	 * @param serviceName
	 * @return
	 */
	private TopLevelClass createAddMethod(TopLevelClass topLevelClass,IntrospectedTable introspectedTable,String serviceName) {
		if (this.pid > 0) {
			// Gives add its own permission id, one above list's.
			this.pid++;
		}
		//add GET方法
		Method getMethod = createControllerMethod(topLevelClass,"add","GET",introspectedTable);
		// The add GET method only returns its view. It adds nothing to the model beyond what
		// createControllerMethod sets up.
		getMethod.setVisibility(JavaVisibility.PUBLIC);
		getMethod.addJavaDocLine("/**");
		getMethod.addJavaDocLine(" * \u74ba\u5ba0\u6d46\u9352\u7248\u574a\u9354\u72bb\u3009\u95c8\ufffd,GET\u93c2\u89c4\u7876");
		getMethod.addJavaDocLine(" */");
		//设置方法
		FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
		topLevelClass.addMethod(getMethod);
		//addPOST 方法
		Method postMethod = createControllerMethod(topLevelClass,"add","POST",introspectedTable);
		// The model is bound from the request the same way as in list POST; its uncapitalized
		// short name is used as the variable name in the body.
		postMethod.addParameter(new Parameter(modelType, PluginUtils.uncapitalize(modelType.getShortName())));
		String modelName = PluginUtils.uncapitalize(modelType.getShortName());
		postMethod.addJavaDocLine("/**");
		postMethod.addJavaDocLine(" * \u6dc7\u6fc6\u74e8\u93c2\u677f\ue583\u9428\u52ec\u669f\u93b9\ufffd,POST\u93c2\u89c4\u7876");
		postMethod.addJavaDocLine(" * @param request");
		postMethod.addJavaDocLine(" * @param response");
		postMethod.addJavaDocLine(" * @param "+modelName+" \u7039\u70b0\u7d8b");
		postMethod.addJavaDocLine(" */");
		postMethod.setVisibility(JavaVisibility.PUBLIC);
		// success starts false and is set to true only after the insert call returns, so if insert
		// throws, the model is never filled. The msg literal sent when success is true differs
		// from the one sent when the bound model is null.
		postMethod.addBodyLine(1,"boolean success = false;");
		postMethod.addBodyLine(2,"String msg = \"\u5a23\u8bf2\u59de\u93b4\u612c\u59db\";");
		postMethod.addBodyLine(3,"if("+modelName+" != null){");
		// The id is always replaced with ComUtil.randomUUID() before insert, so any id sent by the
		// client is ignored.
		postMethod.addBodyLine(4,modelName+".setId(ComUtil.randomUUID());");
		postMethod.addBodyLine(5,PluginUtils.uncapitalize(serviceName)+".insert("+modelName+");");
		postMethod.addBodyLine(6,"success = true;");
		postMethod.addBodyLine(7,"}else{");
		postMethod.addBodyLine(8,"msg = \"\u6dc7\u2103\u4f05\u5bee\u509a\u7236\";");
		postMethod.addBodyLine(9,"}");
		postMethod.addBodyLine(10,"model.put(\"success\",success);");
		postMethod.addBodyLine(11,"model.put(\"msg\",msg);");
		topLevelClass.addMethod(postMethod);
		return topLevelClass;
	}
	
	/**
	 * 创建编辑信息方法
	 * @param topLevelClass
	 * @param introspectedTable
	 * @param serviceName
	 * @return
	 */
	private TopLevelClass createEditMethod(TopLevelClass topLevelClass,IntrospectedTable introspectedTable,String serviceName) {
		if (this.pid > 0) {
			// Gives edit its own permission id, one above add's.
			this.pid++;
		}
		//edit GET方法
		Method getMethod = createControllerMethod(topLevelClass,"edit","GET",introspectedTable);
        
		getMethod.setVisibility(JavaVisibility.PUBLIC);
        // The id is optional, so selectById may receive null. The method still returns its view,
        // with whatever the service returned stored in the model.
        Parameter idParam = getControllerParam(FullyQualifiedJavaType.getStringInstance(),"id",false);
        getMethod.addParameter(idParam);
        getMethod.addJavaDocLine("/**");
        getMethod.addJavaDocLine(" * \u93cd\u89c4\u5d41ID\u947e\u5cf0\u5f47\u93c1\u7248\u5d41,\u74ba\u5ba0\u6d46\u9352\u626e\u7d2a\u6748\u6226\u3009\u95c8\ufffd,GET\u93c2\u89c4\u7876");
        getMethod.addJavaDocLine(" * @param id");
        getMethod.addJavaDocLine(" */");
        //获取数据，并添加到model当中
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        // The inserts at indexes 0 and 1 place the lookup and the model.put ahead of the return
        // line. The form data is stored under the fixed key "model", whatever the entity is
        // called.
        getMethod.addBodyLine(0,modelType.getShortName()+" "+PluginUtils.uncapitalize(modelType.getShortName())+
			" = "+PluginUtils.uncapitalize(serviceName)+".selectById(id);");
        getMethod.addBodyLine(1,"model.put(\"model\","+PluginUtils.uncapitalize(modelType.getShortName())+");");
        topLevelClass.addMethod(getMethod);
        //edit POST方法
        Method postMethod = createControllerMethod(topLevelClass,"edit","POST",introspectedTable);
        postMethod.setVisibility(JavaVisibility.PUBLIC);
        postMethod.addParameter(new Parameter(modelType, PluginUtils.uncapitalize(modelType.getShortName())));
        String modelName = PluginUtils.uncapitalize(modelType.getShortName());
        postMethod.addJavaDocLine("/**");
        postMethod.addJavaDocLine(" * \u6dc7\u6fc6\u74e8\u7f02\u682c\u7deb\u9428\u52ec\u669f\u93b9\ufffd,POST\u93c2\u89c4\u7876");
        postMethod.addJavaDocLine(" * @param request");
        postMethod.addJavaDocLine(" * @param response");
        postMethod.addJavaDocLine(" * @param "+modelName+" \u7039\u70b0\u7d8b");
        postMethod.addJavaDocLine(" */");   
        // Follows the same success and msg pattern as add, but calls update with the bound model
        // and leaves its id as sent.
        postMethod.addBodyLine(1,"boolean success = false;");
        postMethod.addBodyLine(2,"String msg = \"\u6dc7\ue1bd\u657c\u93b4\u612c\u59db\";");
        postMethod.addBodyLine(3,"if("+modelName+" != null){");
        // Which row gets updated depends on the bound model's fields, because the generated code
        // passes the whole object to update.
        postMethod.addBodyLine(4,PluginUtils.uncapitalize(serviceName)+".update("+modelName+");");
        postMethod.addBodyLine(5,"success = true;");
        postMethod.addBodyLine(6,"}else{");
        postMethod.addBodyLine(7,"msg = \"\u6dc7\u2103\u4f05\u5bee\u509a\u7236\";");
        postMethod.addBodyLine(8,"}");
        postMethod.addBodyLine(9,"model.put(\"success\",success);");
        postMethod.addBodyLine(10,"model.put(\"msg\",msg);");
        topLevelClass.addMethod(postMethod);
		return topLevelClass;
	}
	
	/**
	 * 创建删除信息方法
	 * @param topLevelClass
	 * @param introspectedTable
	 * @param serviceName
	 * @return
	 */
	private TopLevelClass createDeleteMethod(TopLevelClass topLevelClass,IntrospectedTable introspectedTable,String serviceName) {
		//pid大于0时，每生成一组方法权限id加一
		if (this.pid > 0) {
			// Gives delete its own permission id even though it produces only a POST method.
			this.pid++;
		}
		//delete POST方法
        Method postMethod = createControllerMethod(topLevelClass,"delete","POST",introspectedTable);
        postMethod.setVisibility(JavaVisibility.PUBLIC);
        // The id is optional at the request level. The generated body then checks for null itself,
        // so a missing id returns success false and calls no service method.
        Parameter idParam = getControllerParam(FullyQualifiedJavaType.getStringInstance(),"id",false);
        postMethod.addParameter(idParam);
        postMethod.addJavaDocLine("/**");
        postMethod.addJavaDocLine(" * \u93cd\u89c4\u5d41ID\u9352\u72bb\u6ace\u93c1\u7248\u5d41,POST\u93c2\u89c4\u7876");
        postMethod.addJavaDocLine(" * @param request");
        postMethod.addJavaDocLine(" * @param response");
        postMethod.addJavaDocLine(" * @param id");
        postMethod.addJavaDocLine(" */");
        postMethod.addBodyLine(1,"boolean success = false;");
        postMethod.addBodyLine(2,"String msg = \"\u9352\u72bb\u6ace\u93b4\u612c\u59db\";");
        // Only a null check is made, so an empty string id still reaches delete and reports
        // success.
        postMethod.addBodyLine(3,"if(id != null){");
        postMethod.addBodyLine(4,PluginUtils.uncapitalize(serviceName)+".delete(id);");
        postMethod.addBodyLine(5,"success = true;");
        postMethod.addBodyLine(6,"}else{");
        postMethod.addBodyLine(7,"msg = \"\u6dc7\u2103\u4f05\u5bee\u509a\u7236\";");
        postMethod.addBodyLine(8,"}");
        postMethod.addBodyLine(9,"model.put(\"success\",success);");
        postMethod.addBodyLine(10,"model.put(\"msg\",msg);");
        topLevelClass.addMethod(postMethod);
		return topLevelClass;
	}
	
	/**
	 * 创建基本Controller方法
	 * @param topLevelClass
	 * @param introspectedTable
	 * @param methodName 方法名
	 * @param requestMethod 请求方法 GET POST ...
	 * @return
	 */
	private Method createControllerMethod(TopLevelClass topLevelClass,String methodName, String requestMethod,IntrospectedTable introspectedTable) {
		// Returns a method that has its name, annotations, return type and base body, but no
		// visibility. Every caller sets it to public afterwards.
		Method method = new Method();
		method.setName(methodName);
		// The permission annotation uses the current value of pid, which the calling builder has
		// already incremented. With pid 0 or below, no permission annotation or import is added.
		if (pid > 0) {
			FullyQualifiedJavaType requiresPermissionsType = new FullyQualifiedJavaType("org.apache.shiro.authz.annotation.RequiresPermissions");
			method.addAnnotation("@RequiresPermissions(\""+pid+"\")");
			topLevelClass.addImportedType(requiresPermissionsType);
		}
		// Only "GET" and "POST" get a return type, parameters and body. Any other value would
		// produce a method with just the mapping annotation.
		method.addAnnotation("@RequestMapping(value=\""+methodName+"\",method= RequestMethod."+requestMethod+")");
		// GET methods return a view name built from jspDir, the model name and the method name.
		// For example, jspDir "views", model User and method list give "views/" +
		// uncapitalize("User") + "/list"; with jspDir blank the view is "user/list".
		if ("GET".equals(requestMethod)) {
			method.setReturnType(FullyQualifiedJavaType.getStringInstance());
			method.addParameter(new Parameter(PluginUtils.getModelMapType(),"model"));
			FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
			method.addBodyLine("return \""+(StringUtils.isBlank(this.jspDir) ? "" : this.jspDir+"/")+PluginUtils.uncapitalize(modelType.getShortName()) 
					+ "/" + methodName+ "\";");
		} else if ("POST".equals(requestMethod)) {
			// POST methods return the ModelMap as the response body, so callers receive their
			// model entries, such as success and msg, as the serialized result.
			method.setReturnType(PluginUtils.getModelMapType());
			FullyQualifiedJavaType responseBodyType = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.ResponseBody");
			method.addAnnotation("@ResponseBody");
			method.addParameter(new Parameter(PluginUtils.getHttpRequestType(),"request"));
			method.addParameter(new Parameter(PluginUtils.getHttpResponseType(), "response"));
			// These two lines define the insert positions that POST builders rely on: their
			// indexed inserts start at 1, between the declaration and the return.
			method.addBodyLine("ModelMap model = new ModelMap();");
			method.addBodyLine("return model;");
			topLevelClass.addImportedType(responseBodyType);
		}
		return method;
	}
	
	/**
	 * 组合controller方法参数
	 * @param type 类型
	 * @param name 名字
	 * @param required 请求属性值是否必需，true时提交的请求中必须有此参数的值
	 * @return
	 */
	private Parameter getControllerParam(FullyQualifiedJavaType type,String name,boolean required) {
		// The parameter keeps the same name as its request key, so the generated signature and the
		// @RequestParam value always match.
		Parameter parameter = new Parameter(type,name);
		// Every call here passes false, so only the optional form is produced. A true argument
		// would rely on Spring's default of required parameters.
		if (required) {
			parameter.addAnnotation("@RequestParam(value=\""+name+"\")");
		} else {
			parameter.addAnnotation("@RequestParam(value =\""+name+"\",required=false)");
		}
		return parameter;
	}
}

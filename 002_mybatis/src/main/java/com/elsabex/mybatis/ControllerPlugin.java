/*
 * Generates a Spring REST controller source file for each MyBatis mapper the generator produces,
 * with request methods that call a matching service. The generator first calls validate, which
 * copies the plugin properties into fields and enables the plugin only when four of them are set.
 * contextGenerateAdditionalJavaFiles then walks the table's generated Java files and passes each
 * one to createController, which acts only on types whose short name ends in Mapper.
 * createController builds the class, its service field, imports and optional initBinder method,
 * then adds four request methods, each started by createControllerMethod and filled with literal
 * source lines. The pid field is shared state: each of those four methods raises it, and
 * createControllerMethod reads it for the permission annotation.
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

public class ControllerPlugin extends PluginAdapter {
	private String controllerTargetPackage;//controller包
	private String controllerTargetProject;//controller工程位置
	private String servicePackage;//service包
	private String controllerDir;//controller下对应的路径
	private String bindDataClass;//controller日期改变类
	private String baseControllerClass;//controller基类
	/**
	 * Starts at the configured value and is raised by one before each of the four request methods
	 * of every table, so codes keep climbing across a whole run. With pid 100, the first table
	 * gets 101 to 104 and the next gets 105 to 108; 0 turns the permission annotation off.
	 */
	private Integer pid;//权限码
	private String jspDir;//jsp文件夹名称
	// The message the generated catch blocks report: the cause's, or the exception's own when it
	// has no cause.
	private static final String CAUSE_MESSAGE = "(e.getCause() != null ? e.getCause() : e).getMessage()";



	private SimpleDateFormat sdf = null;
	private ShellCallback shellCallback = null;
	
	   /**
	    * The date format fills the year/month/day line of each class Javadoc. The shell callback
	    * is built with false as its overwrite flag and is passed along with every generated
	    * controller.
	    */
	   public ControllerPlugin(){
		   shellCallback = new DefaultShellCallback(false); 
		   sdf = new SimpleDateFormat("yyyy/MM/dd");
	   }

	/**
	 * Reads every property into its field, so this must run before any controller is generated. It
	 * returns true only when project, package, controller directory and service package are all
	 * non-blank; bindDataClass, jspDir and baseControllerClass may be absent.
	 */
	public boolean validate(List<String> list) {
		/*获得controller工程位置*/
		controllerTargetProject = properties.getProperty("controllerTargetProject");
		boolean controllerTargetProjectValid = StringUtils.isNoneBlank(controllerTargetProject);
		
		controllerTargetPackage = properties.getProperty("controllerTargetPackage");
		boolean controllerTargetPackageValid = StringUtils.isNoneBlank(controllerTargetPackage);
	
		controllerDir = properties.getProperty("controllerDir");//controller对应的文件夹名称
		boolean controllerDirValid = StringUtils.isNoneBlank(controllerDir);
		
		servicePackage = properties.getProperty("servicePackage");//service包
		boolean servicePackageValid = StringUtils.isNoneBlank(servicePackage);
		
		/*controller日期改变类*/
		bindDataClass = properties.getProperty("bindDataClass");
		// A blank or missing pid becomes 0, which disables permission annotations. A non-numeric
		// value makes Integer.parseInt throw NumberFormatException out of validate.
		String pidStr = properties.getProperty("pid");//权限码
		if (StringUtils.isNotBlank(pidStr)) {
			pid = Integer.parseInt(pidStr);
		} else {
			pid = 0;
		}
		jspDir = properties.getProperty("jspDir");
		
		//获取配置文件baseControllerClass字段
		baseControllerClass = properties.getProperty("baseControllerClass");
		
		if (controllerTargetProjectValid && controllerTargetPackageValid && controllerDirValid && servicePackageValid ) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * A fresh list is built for each table. Files whose type does not end in Mapper add nothing,
	 * so the usual result is one controller or an empty list.
	 */
	public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
		List<GeneratedJavaFile> controllerJavaFiles = new ArrayList<GeneratedJavaFile>();	
		List<GeneratedJavaFile> javaFiles = introspectedTable.getGeneratedJavaFiles();
		for (GeneratedJavaFile javaFile : javaFiles) {
			//创建controller
			createController(controllerJavaFiles,javaFile,introspectedTable);
		}
		return controllerJavaFiles;
	}

	
	 /**
     * 创建Controller
     */
    private List<GeneratedJavaFile> createController(List<GeneratedJavaFile> files,
			GeneratedJavaFile javaFile, IntrospectedTable introspectedTable) {
		
    	// validate has already required this property to be non-blank, so this guard only matters
    	// if generation runs without validation.
    	if( StringUtils.isNotBlank(controllerTargetProject)){
    		
    		// 获得文件
			CompilationUnit unit = javaFile.getCompilationUnit();
			FullyQualifiedJavaType unitType = unit.getType();
			
			
			String shortName = unitType.getShortName();
			// A model type such as User is skipped here, so only the mapper interface yields a
			// controller.
			if (!shortName.endsWith("Mapper")) {
			    return files;
			}
			
			// String.replace changes every occurrence of Mapper. For example, UserMapper gives
			// UserController and UserService.
			String controllerName = shortName.replace("Mapper", "Controller");
			String serviceName = shortName.replace("Mapper", "Service");
			
			//创建controller类
			TopLevelClass controllerClass = new TopLevelClass(controllerTargetPackage+"."+controllerName);
			controllerClass.setVisibility(JavaVisibility.PUBLIC);
			controllerClass.addJavaDocLine("/**");
			controllerClass.addJavaDocLine(" * " + controllerName);
			// Stamps the generation day into the class Javadoc using the year/month/day pattern
			// set in the constructor.
			controllerClass.addJavaDocLine(" * " + sdf.format(new Date()));
			controllerClass.addJavaDocLine(" */");
			
			controllerClass.addAnnotation("@RestController");
			controllerClass.addAnnotation("@RequestMapping(\"/"+controllerDir+"/*\")");
			controllerClass.addAnnotation("@Api(value = \""+controllerClass.getType().getShortName()+"\", description = \"\")");
			
			FullyQualifiedJavaType controller = new FullyQualifiedJavaType(
					"org.springframework.web.bind.annotation.RestController");
			FullyQualifiedJavaType requestMapping = new FullyQualifiedJavaType(
					"org.springframework.web.bind.annotation.RequestMapping");
			FullyQualifiedJavaType resource = new FullyQualifiedJavaType(
					"javax.annotation.Resource");
			// The service type is expected in servicePackage under the derived name, for example
			// servicePackage.UserService; the generated bodies call it through the field created
			// below.
			FullyQualifiedJavaType service = new FullyQualifiedJavaType(servicePackage+"."+serviceName);
			//获取实体类
			FullyQualifiedJavaType modelType =PluginUtils.getModelType(introspectedTable);
			
			//ReflectUtils包
			FullyQualifiedJavaType reflectUtil = new FullyQualifiedJavaType("com.maiyue.base.utils.ReflectUtil");
			//RequestMethod
			FullyQualifiedJavaType requestMethod = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.RequestMethod");
			//RequestParam
			FullyQualifiedJavaType requestParam= new FullyQualifiedJavaType("org.springframework.web.bind.annotation.RequestParam");
			//swagger-ui
			FullyQualifiedJavaType api= new FullyQualifiedJavaType("io.swagger.annotations.*");
			//slf4j
			FullyQualifiedJavaType loggerFactory= new FullyQualifiedJavaType("org.slf4j.LoggerFactory");
			FullyQualifiedJavaType logger= new FullyQualifiedJavaType("org.slf4j.Logger");
			
			
			
			/*添加controller父类*/
			if(StringUtils.isNotBlank(baseControllerClass)){
				FullyQualifiedJavaType baseControllerType=new FullyQualifiedJavaType(baseControllerClass);
				controllerClass.setSuperClass(baseControllerType);
				controllerClass.addImportedType(baseControllerType);
			}
			
			Field serviceF = new Field();// service属性
			serviceF.addJavaDocLine("");
			// The bean name and field name are both the service short name passed through
			// uncapitalize. The generated method bodies call the service through this same field
			// name, so the two must stay in step.
			serviceF.addAnnotation("@Resource(name = \""+PluginUtils.uncapitalize(service.getShortName())+"\")");
			serviceF.setName(PluginUtils.uncapitalize(service.getShortName()));
			serviceF.setType(service);
			serviceF.setVisibility(JavaVisibility.PRIVATE);
			serviceF.addJavaDocLine("");
			// The logger declaration is written as a doc line on the service field, so it appears
			// in the source without being a modelled field. Logger and LoggerFactory are imported
			// below.
			serviceF.addJavaDocLine("private static Logger logger = LoggerFactory.getLogger("+controllerClass.getType().getShortName()+".class);");
			serviceF.addJavaDocLine("");
			controllerClass.addField(serviceF);
			
			controllerClass.addImportedType(reflectUtil);
			controllerClass.addImportedType(requestMethod);
			controllerClass.addImportedType(requestParam);
			// 添加文件头部注解@RestController
			controllerClass.addImportedType(controller);
			// 添加文件头部注解@RequestMapping
			controllerClass.addImportedType(requestMapping);
			// 添加属性注解@Resource
			controllerClass.addImportedType(resource);
			//map
			controllerClass.addImportedType(PluginUtils.getModelMapType());
			// 导入service类
			controllerClass.addImportedType(service);
			
			// These imports cover types named in the generated signatures and bodies;
			// addImportedType takes types by full name, so the generated source depends on every
			// name listed here.
			controllerClass.addImportedType(FullyQualifiedJavaType.getDateInstance());
			controllerClass.addImportedType(FullyQualifiedJavaType.getStringInstance());
			controllerClass.addImportedType(modelType);
			controllerClass.addImportedType(PluginUtils.getIntegerType());
			controllerClass.addImportedType(PluginUtils.getHttpRequestType());
			controllerClass.addImportedType(PluginUtils.getHttpResponseType());
			controllerClass.addImportedType(PluginUtils.getPageBeanType());
			controllerClass.addImportedType(FullyQualifiedJavaType.getNewHashMapInstance());
			controllerClass.addImportedType(FullyQualifiedJavaType.getNewMapInstance());
			controllerClass.addImportedType(api);
			controllerClass.addImportedType(loggerFactory);
			controllerClass.addImportedType(logger);
			controllerClass.addImportedType(new FullyQualifiedJavaType("com.maiyue.base.utils.ComUtil"));
		    
			//生成日期类型绑定类(DateBind)注解
		    createBindDataMethod(controllerClass);
		    
			// 生成list方法
			createListMethod(controllerClass, introspectedTable ,serviceName);
			
			// 生成add方法
			createAddMethod(controllerClass, introspectedTable,serviceName);
			
			// 生成edit方法
			createEditMethod(controllerClass, introspectedTable,serviceName);

			//生成selectById方法
			createSelectByIdMethod(controllerClass, introspectedTable,serviceName);

			//最终生成
			PluginUtils.addClassJavafile(super.context,files,controllerTargetProject,controllerTargetPackage,controllerClass,shellCallback);
		}
    	return files;
	}


	/**
	 *	生成日期类型绑定类(DateBind)注解 
	 */
	 private TopLevelClass createBindDataMethod(TopLevelClass controllerClass) {
	       
		    // With no bindDataClass configured, no initBinder method and none of its imports are
		    // produced.
		    if(StringUtils.isNotBlank(bindDataClass)){
		    	Method bindData = new Method();
		    	bindData.setName("initBinder");
		    	bindData.setVisibility(JavaVisibility.PUBLIC);
		    	//init注解
		    	FullyQualifiedJavaType initBinder = new FullyQualifiedJavaType(
						"org.springframework.web.bind.annotation.InitBinder");
		    	bindData.addAnnotation("@InitBinder");
		        //init注解形参
		    	FullyQualifiedJavaType webDataBinder = new FullyQualifiedJavaType("org.springframework.web.bind.WebDataBinder");
		    	bindData.addParameter(new Parameter(webDataBinder, "binder"));
		    	
		    	//初始化DateBinder类
		        FullyQualifiedJavaType initDateBinder = new FullyQualifiedJavaType(bindDataClass);
		        // Only the short name is written, so the import of the full class at the end of
		        // this block is needed. For example, a configured x.y.DateEditor yields "new
		        // DateEditor()".
		        bindData.addBodyLine("binder.registerCustomEditor(Date.class, new " +initDateBinder.getShortName()+ "());");
		    	
		    	controllerClass.addMethod(bindData);
		    	
		    	controllerClass.addImportedType(FullyQualifiedJavaType.getDateInstance());
		    	controllerClass.addImportedType(initDateBinder);
		    	controllerClass.addImportedType(webDataBinder);
		    	controllerClass.addImportedType(initBinder);
		    }
	    	
			return controllerClass;
			
		}

	/**
	 * 生成list方法
	 * 
	 * @param controllerClass
	 * @param introspectedTable
	 * @param serviceName
	 * @return
	 */
	private TopLevelClass createListMethod(TopLevelClass controllerClass, IntrospectedTable introspectedTable , String serviceName) {

		// The increment must come before createControllerMethod, which reads pid for the
		// annotation; with pid 0 it stays 0.
		if(pid > 0){
			pid++;
		}
		
		Method method = createControllerMethod(controllerClass, "getPage","POST", introspectedTable);
		
		FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
		String modelName = PluginUtils.uncapitalize(modelType.getShortName());
		method.addJavaDocLine("/**");
		method.addJavaDocLine(" * 分页查询方法,POST方法");
		method.addJavaDocLine(" * @param "+modelName+" 实体");
		method.addJavaDocLine(" */");
		
		
		//swagger-ui
		method.addJavaDocLine("@ApiOperation(value=\""+modelName+"分页查询接口\", notes=\"分页查询数据接口\")");
		// Swagger annotations are written as Javadoc lines, so they print after the comment block
		// and above the real annotations added in createControllerMethod.
		method.addJavaDocLine("@ApiImplicitParams({");
		method.addJavaDocLine("@ApiImplicitParam(name = \"ids\", value = \"ID-IN查询\", dataType = \"List\")");
		method.addJavaDocLine("})");
		
		method.setVisibility(JavaVisibility.PUBLIC);
		//接收 ID-IN 集合
		Parameter idList = getControllerParam(FullyQualifiedJavaType.getNewArrayListInstance(),"ids[]",false);
		method.addParameter(idList);
		//接收 前台查询条件
		method.addParameter(new Parameter(modelType, PluginUtils.uncapitalize(modelType.getShortName())));
		// The indices continue after the empty line that createControllerMethod put at position 0,
		// so the body keeps this order.
		method.addBodyLine(1,"try {");
		method.addBodyLine(2,"logger.info(\"调用"+modelName+"分页查询接口！\");");
		
		// The model's properties become the query map, and the ID list joins it under a constant
		// key so the service can run an IN query beside them.
		method.addBodyLine(3,"Map<String,Object> params = ReflectUtil.beanToMap("+modelName+", true);");
		method.addBodyLine(4,"params.put(Constant.IN_SELECT_IDS,ids);//in查询");
		
		// The service variable is uncapitalize(serviceName), the same expression that names the
		// injected field, so UserService is called through userService.
		method.addBodyLine(5,"PageInfo<"+modelType.getShortName()+"> data = "+PluginUtils.uncapitalize(serviceName)+".getPageData(params);");
		method.addBodyLine(6,"return ResponseUtil.RetCorrectInfo(JSONUtils.toMapJSONObject(data));");
		method.addBodyLine(7,"} catch (Exception e) {");
		// CAUSE_MESSAGE is pasted in as source, so the generated catch block evaluates it at run
		// time against its own variable e.
		method.addBodyLine(8,"logger.error(\"调用"+modelName+"分页查询接口,异常:\" + "+CAUSE_MESSAGE+",e);");
		method.addBodyLine(9,"return ResponseUtil.RetErrorInfo("+CAUSE_MESSAGE+");");
		method.addBodyLine(10,"}");
		
		
		controllerClass.addMethod(method);
		
	
		
		
		return controllerClass;

	}

	/**
	 * 生成add方法
	 * 
	 * @param controllerClass
	 * @param introspectedTable
	 * @param serviceName
	 * @return
	 */
 	private TopLevelClass createAddMethod(TopLevelClass controllerClass, IntrospectedTable introspectedTable ,String serviceName ) {

 		if(pid > 0){
			pid++;
		}
		
		
 		FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
		//实体名称
		String modelName = PluginUtils.uncapitalize(modelType.getShortName());
 		
		// Besides the pid, the method carries a POST mapping with value "newly" and the
		// ModelMap-style return type set by createControllerMethod.
		Method method = createControllerMethod(controllerClass, "newly","POST", introspectedTable);
		method.addParameter(new Parameter(modelType, PluginUtils.uncapitalize(modelType.getShortName())));
		
		method.addJavaDocLine("/**");
		method.addJavaDocLine(" * 新增数据,POST方法");
		method.addJavaDocLine(" * @param "+modelName+" 实体");
		method.addJavaDocLine(" */");
		
		
		// swagger-ui
		method.addJavaDocLine("@ApiOperation(value=\"新增"+modelName+"数据接口\", notes=\"新增数据接口\")");
		
		
		method.setVisibility(JavaVisibility.PUBLIC);
        method.addBodyLine(1," try {");
		method.addBodyLine(2," logger.info(\"调用"+modelName+"数据新增接口！\");");
		//获取当前登录人
		
        method.addBodyLine(3,"if(getCurrUser() == null){");
		method.addBodyLine(4," return ResponseUtil.RetErrorInfo(\" The user object is null,please login first!\");");
        method.addBodyLine(5,"}");
		// The null check uses the model parameter name, so it must match the name given to the
		// parameter above.
		method.addBodyLine(6,"if("+modelName+" != null){");
        
		//生成uuid
		method.addBodyLine(7,modelName+".setId(ComUtil.randomUUID());");
        method.addBodyLine(8,PluginUtils.uncapitalize(serviceName)+".insert("+modelName+");");
        method.addBodyLine(9," logger.info(\"调用"+modelName+"数据新增接口,执行保存数据成功！\");");
        
        method.addBodyLine(10,"return ResponseUtil.RetCorrectInfo(JSONUtils.toJSONObject("+modelName+"));");
        method.addBodyLine(11,"}");
        method.addBodyLine(12,"return ResponseUtil.RetErrorInfo(\""+modelName+" is null!\");");
       
		method.addBodyLine(13,"} catch (Exception e) {");
		method.addBodyLine(14,"logger.error(\"调用"+modelName+"数据新增接口异常:\" + "+CAUSE_MESSAGE+",e);");
		method.addBodyLine(15,"return ResponseUtil.RetErrorInfo("+CAUSE_MESSAGE+");");
	    method.addBodyLine(16,"}");
        
		controllerClass.addMethod(method);
		
 	
		return controllerClass;

	}
 	
 	/**
 	 * 生成edit方法
 	 * 
 	 * @param controllerClass
 	 * @param introspectedTable
 	 * @param serviceName
 	 * @return
 	 */
 	private TopLevelClass createEditMethod(TopLevelClass controllerClass, IntrospectedTable introspectedTable , String serviceName) {

 		// Same rule as in the other builders: editor takes the code after newly's.
 		if(pid > 0){
			pid++;
		}
 		
 		FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
 	
		Method method = createControllerMethod(controllerClass, "editor", "POST",introspectedTable);
		
		
		method.setVisibility(JavaVisibility.PUBLIC);
		method.addParameter(new Parameter(modelType, PluginUtils.uncapitalize(modelType.getShortName())));
		String modelName = PluginUtils.uncapitalize(modelType.getShortName());
		
		method.addJavaDocLine("/**");
		method.addJavaDocLine(" * 编辑数据,POST方法");
		method.addJavaDocLine(" * @param "+modelName+" 实体");
		method.addJavaDocLine(" */");
		
		// swagger-ui
		method.addJavaDocLine("@ApiOperation(value=\"编辑"+modelName+"数据接口\", notes=\"编辑数据接口\")");
		
		method.addBodyLine(1," try {");
		method.addBodyLine(2," logger.info(\"调用"+modelName+"数据编辑接口！\");");
		//获取当前登录人
        method.addBodyLine(3,"if(getCurrUser() == null){");
		method.addBodyLine(4," return ResponseUtil.RetErrorInfo(\" The user object is null,please login first!\");");
        method.addBodyLine(5,"}");
        method.addBodyLine(6,"if("+modelName+" != null){");
        
		
        // Unlike the add body, no ID is generated; the posted entity's own ID is passed to update
        // unchanged.
        method.addBodyLine(7,PluginUtils.uncapitalize(serviceName)+".update("+modelName+");");
        method.addBodyLine(8," logger.info(\"调用"+modelName+"数据编辑接口,执行编辑数据成功！\");");
        method.addBodyLine(9,"return ResponseUtil.RetCorrectInfo(JSONUtils.toJSONObject("+modelName+"));");
		
        method.addBodyLine(10,"}");
        method.addBodyLine(11,"return ResponseUtil.RetErrorInfo(\""+modelName+" is null!\");");
		method.addBodyLine(12,"} catch (Exception e) {");
		method.addBodyLine(13,"logger.error(\"调用"+modelName+"数据编辑接口异常:\" + "+CAUSE_MESSAGE+",e);");
		method.addBodyLine(14,"return ResponseUtil.RetErrorInfo("+CAUSE_MESSAGE+");");
	    method.addBodyLine(15,"}");
		
		
		controllerClass.addMethod(method);
		

		return controllerClass;

	}
 	
	 /**
	  * Upper-cases the first character and keeps the rest, so user becomes User. An empty string
	  * makes substring throw StringIndexOutOfBoundsException.
	  */
	 public static String capitalize(String str) {  
		 return str.substring(0, 1).toUpperCase() + str.substring(1);	  
	}  

	private TopLevelClass createSelectByIdMethod(TopLevelClass controllerClass, IntrospectedTable introspectedTable ,String serviceName ) {

		
		// findById is the last builder per table, so after it pid has grown by four since this
		// table began.
		if(pid > 0){
			pid++;
		}
		
		FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
 		
		Method method = createControllerMethod(controllerClass, "findById","POST", introspectedTable);
		
		method.setVisibility(JavaVisibility.PUBLIC);

		//接收ID
		Parameter idParam = getControllerParam(FullyQualifiedJavaType.getStringInstance(),"id",false);
		method.addParameter(idParam);

		String modelName = PluginUtils.uncapitalize(modelType.getShortName());
		
		method.addJavaDocLine("/**");
		method.addJavaDocLine(" * 按ID查询数据,POST,get 方法");
		method.addJavaDocLine(" * @param "+modelName+" 实体");
		method.addJavaDocLine(" */");
		
		// swagger-ui
		method.addJavaDocLine("@ApiOperation(value=\"按ID查询"+modelName+"数据接口\", notes=\"按ID查询数据接口\")");
		method.addJavaDocLine("@ApiImplicitParams({");
		method.addJavaDocLine("@ApiImplicitParam(name = \"id\", value = \"ID查询\", dataType = \"String\")");
		method.addJavaDocLine("})");
		
		
		method.addBodyLine(1," try {");
		method.addBodyLine(2,"  logger.info(\"调用"+modelName+"按ID查询数据接口！\");");
		method.addBodyLine(3," if(StringUtils.isBlank(id)){");
		// Added here because only this body uses StringUtils.isBlank.
		controllerClass.addImportedType(new FullyQualifiedJavaType("org.apache.commons.lang3.StringUtils"));
        method.addBodyLine(4,"  return ResponseUtil.RetErrorInfo(\" The id is null!\");");
        method.addBodyLine(5," }");
        
		
		// The declared type comes from capitalize and the variable name from uncapitalize, so for a
		// model User the generated line reads "User  user = userService.selectById(id);".
		method.addBodyLine(6,capitalize(modelName)+"  "+modelName+" = "+PluginUtils.uncapitalize(serviceName)+".selectById(id);");
		
		
        // A missing row gives an error response instead of serializing null.
        method.addBodyLine(7,"if("+modelName+" == null){");
        method.addBodyLine(8," return ResponseUtil.RetErrorInfo(\" The object is null!\");");
        method.addBodyLine(9,"}");
        method.addBodyLine(10," logger.info(\"调用"+modelName+"按ID查询数据接口,执行成功！\");");
        
        
		
		method.addBodyLine(11," return ResponseUtil.RetCorrectInfo(JSONUtils.toJSONObject("+modelName+"));");
		method.addBodyLine(12,"} catch (Exception e) {");
		method.addBodyLine(13,"logger.error(\"调用"+modelName+"按ID查询数据接口异常:\" + "+CAUSE_MESSAGE+",e);");
		method.addBodyLine(14,"return ResponseUtil.RetErrorInfo("+CAUSE_MESSAGE+");");
	    method.addBodyLine(15,"}");
        
		controllerClass.addMethod(method);
 	
		return controllerClass;

	}

 
	 
    /**
     * 创建ControllerMethod
     *
     */
    private Method createControllerMethod(TopLevelClass controllerClass, String methodName, String requestMethod,
			IntrospectedTable introspectedTable) {
		// Builds the parts shared by all request methods: name, optional permission annotation,
		// mapping annotation, and a return type and body start chosen by HTTP method. Method names
		// other than GET or POST get neither.
		Method method = new Method();
		method.setName(methodName);
		// Reads pid after the caller's increment; with pid 102 this writes
		// @RequiresPermissions("102") and imports the annotation.
		if(pid > 0){
			FullyQualifiedJavaType requiresPermissions = new FullyQualifiedJavaType("org.apache.shiro.authz.annotation.RequiresPermissions");
			method.addAnnotation("@RequiresPermissions(\""+pid+"\")");
			controllerClass.addImportedType(requiresPermissions);
		}
		// The mapping value is the Java method name, so getPage answers under the class path, for
		// example "/user/getPage".
		method.addAnnotation("@RequestMapping(value=\""+methodName+"\",method= RequestMethod."+ requestMethod
				+ ")");
		// A GET method returns a view name built from jspDir, the model name and the method name;
		// jspDir views, model User and name list give "views/user/list".
		if ("GET".equals(requestMethod)) {// get方法只做路由
			method.setReturnType(FullyQualifiedJavaType.getStringInstance());
			method.addParameter(new Parameter(PluginUtils.getModelMapType(), "model"));
			
			 FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
			 
			 method.addBodyLine("return \""+jspDir+"/"+PluginUtils.uncapitalize(modelType.getShortName())+"/"+methodName+"\";");
			
		} else if ("POST".equals(requestMethod)) {// post方法请求
			method.setReturnType(PluginUtils.getModelMapType());
			// This empty line fills position 0 so that callers inserting at indices 1, 2, 3 and so
			// on place their lines after it in order.
			method.addBodyLine("");
		}
		return method;
	}
    
    /**
	 * 获得controller参数
	 *
	 * @param required
	 *            是否是必要参数
	 */
	private Parameter getControllerParam(FullyQualifiedJavaType type, String name, boolean required) {
		// With required false the annotation spells required=false, which lets Spring bind null
		// when the parameter is missing; both callers here pass false.
		Parameter parameter = new Parameter(type, name);
		if (required) {
			parameter.addAnnotation("@RequestParam(value=\"" + name + "\")");
		} else {
			parameter.addAnnotation("@RequestParam(value =\"" + name + "\",required=false)");
		}
		return parameter;
	}
 
}

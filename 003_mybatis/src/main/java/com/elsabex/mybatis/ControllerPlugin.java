/*
 * Generates one Spring MVC controller class per table as an extra Java file during code
 * generation. It runs once for each generated Mapper unit. `validate` reads the plugin properties
 * into fields, and `contextGenerateAdditionalJavaFiles` passes each generated file to
 * `createController`. That method builds the class shell, then has the bind, list, add, edit and
 * delete builders append methods in a fixed order. Each builder uses `createControllerMethod` for
 * the shared annotations, parameters and return body. The `pid` field is shared state across
 * calls: each builder raises a positive `pid` before it builds its methods, so every action group
 * gets the next permission number.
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
 * @className ControllerPlugin
 * @description controller层生成插件
 */
public class ControllerPlugin extends PluginAdapter {

    /**
     * controller父包
     */
    private String controllerTargetPackage;
    /**
     * controller父项目
     */
    private String controllerTargetProject;
    /**
     * service父包
     */
    private String servicePackage;
    /**
     * controller的路径
     */
    private String controllerDir;
    /**
     * 数据绑定类
     */
    private String bindDataClass;
    /**
     * 模块基类
     */
    private String baseControllerClass;
    /**
     * 权限的父ID
     */
    private Integer pid;
    /**
     * jsp页面路径
     */
    private String jspDir;

    /**
     * Formats the current time as year/month/day separated by slashes; the result is stamped into
     * each generated class's Javadoc.
     */
    private SimpleDateFormat sdf = null;
    /**
     * Built with false as its overwrite flag and handed unchanged to
     * `PluginUtils.addClassJavafile` for every controller written.
     */
    private ShellCallback shellCallback = null;

    public ControllerPlugin() {
        shellCallback = new DefaultShellCallback(false);
        sdf = new SimpleDateFormat("yyyy/MM/dd");
    }

    /**
     * Loads every property into fields before generation starts; later methods read only these
     * fields, not `properties`.
     */
    @Override
    public boolean validate(List<String> warnings) {

        this.controllerTargetProject = properties.getProperty("controllerTargetProject");
        boolean valControllerTargetProject = StringUtils.isNoneBlank(controllerTargetProject);

        this.controllerTargetPackage = properties.getProperty("controllerTargetPackage");
        boolean valControllerTargetPackage = StringUtils.isNoneBlank(controllerTargetPackage);

        this.controllerDir = properties.getProperty("controllerDir");
        boolean valControllerDir = StringUtils.isNoneBlank(this.controllerDir);

        this.servicePackage = properties.getProperty("servicePackage");
        boolean valServicePackage = StringUtils.isNoneBlank(this.servicePackage);

        this.bindDataClass = properties.getProperty("bindDataClass");

        // A missing or blank pid becomes 0, which turns off all permission annotations and the
        // buttons line; a non-numeric value makes `parseInt` throw `NumberFormatException` out of
        // `validate`.
        String pidStr = properties.getProperty("pid");
        if(StringUtils.isNotBlank(pidStr)){
            this.pid = Integer.parseInt(pidStr);
        }else{
            this.pid = 0;
        }

        this.jspDir = properties.getProperty("jspDir");

        this.baseControllerClass = properties.getProperty("baseControllerClass");

        // Only these four values are required. `bindDataClass`, `jspDir`, `baseControllerClass`
        // and `pid` may be absent, and each one only switches an optional part of the output.
        return valControllerTargetProject
                &&
                valControllerTargetPackage
                &&
                valControllerDir
                &&
                valServicePackage;
    }

    /**
     * Starts a fresh list per table; `createController` adds to it in place, so its own return
     * value is not needed here.
     */
    @Override
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
        List<GeneratedJavaFile> controllerJavaFiles = new ArrayList<GeneratedJavaFile>();
        for (GeneratedJavaFile javaFile : introspectedTable.getGeneratedJavaFiles()) {
            this.createController(controllerJavaFiles, javaFile, introspectedTable);
        }
        return controllerJavaFiles;
    }


    /**
     * 生成controller
     *
     * @param files
     * @param javaFile
     * @param introspectedTable
     * @return
     */
    private List<GeneratedJavaFile> createController(List<GeneratedJavaFile> files, GeneratedJavaFile javaFile,
                                                    IntrospectedTable introspectedTable) {

        // Repeats the `validate` check, so nothing is produced when the target project is blank.
        if (StringUtils.isNotBlank(this.controllerTargetProject)) {

            CompilationUnit unit = javaFile.getCompilationUnit();
            FullyQualifiedJavaType unitType = unit.getType();
            String mapperName = unitType.getShortName();
            // Only compilation units whose short name ends in "Mapper" produce a controller; model
            // and example classes fall through and add nothing.
            if (mapperName.endsWith("Mapper")) {

                // `replace` swaps every "Mapper" occurrence, not just the suffix: "UserMapper"
                // gives "UserController" and "UserService".
                String controllerName = mapperName.replace("Mapper", "Controller");
                String serviceName = mapperName.replace("Mapper", "Service");

                // The controller's package is always `controllerTargetPackage`, and the service
                // type below is assumed to live in `servicePackage` under the derived service
                // name.
                TopLevelClass controllerLevelClass = new TopLevelClass(this.controllerTargetPackage + "." + controllerName);
                controllerLevelClass.setVisibility(JavaVisibility.PUBLIC);

                controllerLevelClass.addJavaDocLine("/**");
                controllerLevelClass.addJavaDocLine(" * " + controllerName);
                controllerLevelClass.addJavaDocLine(" * " + sdf.format(new Date()));
                controllerLevelClass.addJavaDocLine(" */");
                controllerLevelClass.addAnnotation("@Controller");
                controllerLevelClass.addAnnotation("@RequestMapping(\"" + this.controllerDir + "/*\")");
                /**
                 * 引入类型
                 */
                FullyQualifiedJavaType controllerType = new FullyQualifiedJavaType("org.springframework.stereotype.Controller");
                FullyQualifiedJavaType requestMappingType = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.RequestMapping");
                FullyQualifiedJavaType resourceType = new FullyQualifiedJavaType("javax.annotation.Resource");
                // Only a type reference is built from the configured package and derived name;
                // whether that service class exists is not checked here.
                FullyQualifiedJavaType serviceType = new FullyQualifiedJavaType(this.servicePackage + "." + serviceName);
                FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
                FullyQualifiedJavaType reflectUtilType = new FullyQualifiedJavaType("com.maiyue.base.utils.ReflectUtil");
                FullyQualifiedJavaType requestMethodType = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.RequestMethod");
                FullyQualifiedJavaType requestParamType = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.RequestParam");
                FullyQualifiedJavaType comUtilType = new FullyQualifiedJavaType("com.maiyue.base.utils.ComUtil");

                //设置父类
                if(StringUtils.isNotBlank(this.baseControllerClass)){
                    // Set only when configured; the list page's `super.getButtonPermission` call
                    // is generated only under this same condition.
                    FullyQualifiedJavaType baseControllerType = new FullyQualifiedJavaType(this.baseControllerClass);
                    controllerLevelClass.setSuperClass(baseControllerType);
                    controllerLevelClass.addImportedType(baseControllerType);
                }

                // The field name and the `@Resource` name are both the uncapitalized service name,
                // e.g. "userService". Every generated body calls the service through that same
                // name.
                Field field = new Field();
                field.addAnnotation("@Resource(name = \"" + PluginUtils.uncapitalize(serviceType.getShortName()) + "\")");
                field.setName(PluginUtils.uncapitalize(serviceType.getShortName()));
                field.setType(serviceType);
                field.setVisibility(JavaVisibility.PRIVATE);
                controllerLevelClass.addField(field);
                // These imports are added whatever methods are generated, so types such as `Date`
                // or `ComUtil` appear even when no body uses them.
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

                //构造绑定日期方法
                controllerLevelClass = this.createBindDataMethod(controllerLevelClass);

                //构造列表Get
                controllerLevelClass = this.createListMethod(controllerLevelClass, introspectedTable, serviceName);

                //构造添加Get
                controllerLevelClass = this.createAddMethod(controllerLevelClass, introspectedTable, serviceName);

                //构造编辑Get
                controllerLevelClass = this.createEditMethod(controllerLevelClass, introspectedTable, serviceName);

                //构造删除方法
                controllerLevelClass = this.createDeleteMethod(controllerLevelClass, introspectedTable, serviceName);

                // Runs after all builders, so the class passed on already holds every method and
                // import.
                PluginUtils.addClassJavafile(super.context, files, this.controllerTargetProject, this.controllerTargetPackage, controllerLevelClass, shellCallback);

            }
        }

        // Returns the same list it received, now holding one more entry when a controller was
        // made.
        return files;
    }

    /**
     * 构造绑定日期的方法
     * @param topLevelClass
     * @return
     */
    private TopLevelClass createBindDataMethod(TopLevelClass topLevelClass){
        // Without `bindDataClass` no `initBinder` method is generated, and `Date` request
        // parameters depend on Spring's default conversion.
        if (StringUtils.isNotBlank(this.bindDataClass)) {//如果设置绑定数据类，则创建
            Method method = new Method();
            method.setName("initBinder");
            method.setVisibility(JavaVisibility.PUBLIC);
            FullyQualifiedJavaType initBinderType = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.InitBinder");
            method.addAnnotation("@InitBinder");

            FullyQualifiedJavaType webDataBinderType = new FullyQualifiedJavaType("org.springframework.web.bind.WebDataBinder");
            method.addParameter(new Parameter(webDataBinderType, "binder"));

            // The body uses only the short class name. The full type is imported below so it
            // resolves, and the class must have a no-argument constructor for `new` to compile.
            FullyQualifiedJavaType dataBinderType = new FullyQualifiedJavaType(this.bindDataClass);
            method.addBodyLine("binder.registerCustomEditor(Date.class, new " + dataBinderType.getShortName() + "());");
            topLevelClass.addMethod(method);
            topLevelClass.addImportedType(FullyQualifiedJavaType.getDateInstance());
            topLevelClass.addImportedType(dataBinderType);
            topLevelClass.addImportedType(webDataBinderType);
            topLevelClass.addImportedType(initBinderType);
        }

        return topLevelClass;
    }

    /**
     * 创建列表的Get和Post方法
     * @param topLevelClass
     * @param introspectedTable
     * @return
     */
    private TopLevelClass createListMethod(TopLevelClass topLevelClass,IntrospectedTable introspectedTable,String serviceName){
        // `pid` is raised before each action group. With pid=10, list gets 11, add 12, edit 13 and
        // delete 14. `pid` is not reset between tables, so the next controller continues at 15.
        if(this.pid > 0){
            this.pid = this.pid + 1;
        }
        // The GET list body starts as only the return statement, so index 0 inserts below go ahead
        // of it.
        Method method = this.createControllerMethod(topLevelClass,"list","GET",introspectedTable);
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * 跳转到列表页面");
        method.addJavaDocLine(" */");
        method.setVisibility(JavaVisibility.PUBLIC);

        // Needs both a positive pid and a base class, because the generated line calls
        // `super.getButtonPermission` with the list permission number as a string.
        if(this.pid > 0 && StringUtils.isNotBlank(this.baseControllerClass)){
            method.addBodyLine(0, "//根据list的权限ID,查询所有list页面上显示的按钮");
            method.addBodyLine(1, "model.put(\"buttons\",super.getButtonPermission(\"" + this.pid + "\"));");
        }

        topLevelClass.addMethod(method);

        // POST methods return the `ModelMap` built in their body; the list page fetches its rows
        // through this mapping.
        method = this.createControllerMethod(topLevelClass,"list","POST",introspectedTable);
        method.setVisibility(JavaVisibility.PUBLIC);

        // All five paging and filter parameters are optional, so each may arrive as null in the
        // generated method.
        Parameter orderParam = this.getControllerParam(FullyQualifiedJavaType.getStringInstance(),"order",false);
        method.addParameter(orderParam);

        Parameter limitParam = this.getControllerParam(PluginUtils.getIntegerType(),"limit",false);
        method.addParameter(limitParam);

        Parameter offsetParam = this.getControllerParam(PluginUtils.getIntegerType(),"offset",false);
        method.addParameter(offsetParam);

        Parameter beginTimeParam = this.getControllerParam(FullyQualifiedJavaType.getDateInstance(),"beginTime",false);
        method.addParameter(beginTimeParam);

        Parameter endTimeParam = this.getControllerParam(FullyQualifiedJavaType.getDateInstance(),"endTime",false);
        method.addParameter(endTimeParam);

        //处理查询参数
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        // The model object is bound from request fields with no annotation, and its properties are
        // the filters passed to the service.
        method.addParameter(new Parameter(modelType,PluginUtils.uncapitalize(modelType.getShortName())));

        String modelName = PluginUtils.uncapitalize(modelType.getShortName());
        // Lines are inserted at increasing indexes from 1, so they keep this order and all land
        // before "return model;". The result list therefore ends up at index 17.
        method.addBodyLine(1,"Map<String,Object> params = new HashMap<String, Object>();");
        method.addBodyLine(2,"if(" + modelName + " != null){");
        method.addBodyLine(3,"params = ReflectUtil.beanToMap(" + modelName + ",true);");
        method.addBodyLine(4,"}");

        method.addBodyLine(5,"if(beginTime != null){");
        method.addBodyLine(6,"params.put(\"beginTime\",beginTime);");
        method.addBodyLine(7,"}");

        method.addBodyLine(8,"if(endTime != null){");
        method.addBodyLine(9,"params.put(\"endTime\",endTime);");
        method.addBodyLine(10,"}");

        method.addBodyLine(11,"if(order != null){");
        method.addBodyLine(12,"params.put(\"order\",order);");
        method.addBodyLine(13,"}");

        // `limit` and `offset` are passed straight through, possibly null, while `order` and the
        // time range travel inside `params` only when set.
        method.addBodyLine(14, "PageBean<" + modelType.getShortName() + "> pageBean = " + PluginUtils.uncapitalize(serviceName) + ".getPageForOffset(offset,limit,params);");

        // The response carries "rows" and "total" taken from the page bean, followed by the return
        // of `model`.
        method.addBodyLine(15,"model.put(\"rows\",pageBean.getData());");

        method.addBodyLine(16,"model.put(\"total\",pageBean.getAllRow());");

        topLevelClass.addMethod(method);

        return topLevelClass;
    }


    /**
     * 创建添加的Get和Post方法
     * @param topLevelClass
     * @param introspectedTable
     * @return
     */
    private TopLevelClass createAddMethod(TopLevelClass topLevelClass,IntrospectedTable introspectedTable,String serviceName){
        // The add GET method gets no statements beyond the view return: with jspDir "admin" and a
        // `User` model it returns "admin/user/add".
        if(this.pid > 0){
            this.pid = this.pid + 1;
        }

        Method method = this.createControllerMethod(topLevelClass,"add","GET",introspectedTable);
        method.setVisibility(JavaVisibility.PUBLIC);
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * 跳转到添加页面,GET方法");
        method.addJavaDocLine(" */");
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        topLevelClass.addMethod(method);

        // The POST add body starts with the `ModelMap` line at 0 and "return model;" at 1.
        // Inserting from index 1 upward keeps the new lines between them.
        method = this.createControllerMethod(topLevelClass,"add","POST",introspectedTable);
        method.addParameter(new Parameter(modelType,PluginUtils.uncapitalize(modelType.getShortName())));
        String modelName = PluginUtils.uncapitalize(modelType.getShortName());
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * 保存新增的数据,POST方法");
        method.addJavaDocLine(" * @param request");
        method.addJavaDocLine(" * @param response");
        method.addJavaDocLine(" * @param " + modelName + " 实体");
        method.addJavaDocLine(" */");
        method.setVisibility(JavaVisibility.PUBLIC);

        // `success` starts false and `msg` holds the success text; the else branch replaces `msg`,
        // so the client always receives both keys.
        method.addBodyLine(1, "boolean success = false;");
        method.addBodyLine(2, "String msg = \"添加成功\";");
        method.addBodyLine(3, "if(" + modelName + " != null){");
        // The generated code assigns a new id from `ComUtil.randomUUID()` before insert, which
        // assumes the model has a `setId` method.
        method.addBodyLine(4, modelName + ".setId(ComUtil.randomUUID());");
        method.addBodyLine(5, PluginUtils.uncapitalize(serviceName) + ".insert(" + modelName + ");");
        method.addBodyLine(6, "success = true;");
        method.addBodyLine(7, "}else{");
        method.addBodyLine(8, "msg = \"信息异常\";");
        method.addBodyLine(9, "}");
        method.addBodyLine(10,"model.put(\"success\",success);");
        method.addBodyLine(11,"model.put(\"msg\",msg);");

        topLevelClass.addMethod(method);

        return topLevelClass;
    }

    /**
     * 创建编辑的Get和Post方法
     * @param topLevelClass
     * @param introspectedTable
     * @return
     */
    private TopLevelClass createEditMethod(TopLevelClass topLevelClass,IntrospectedTable introspectedTable,String serviceName){
        // Uses the third permission number in the sequence, e.g. 13 when the configured pid is 10.
        if(this.pid > 0){
            this.pid = this.pid + 1;
        }
        // The optional `id` parameter is passed to `selectById` as given, even when it is null.
        Method method = this.createControllerMethod(topLevelClass,"edit","GET",introspectedTable);
        method.setVisibility(JavaVisibility.PUBLIC);
        Parameter idParam = this.getControllerParam(FullyQualifiedJavaType.getStringInstance(),"id",false);
        method.addParameter(idParam);
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * 根据ID获取数据,跳转到编辑页面,GET方法");
        method.addJavaDocLine(" * @param id");

        method.addJavaDocLine(" */");

        //根据ID查询数据
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        // Index 0 and 1 both land before the return. The loaded record is stored under "model",
        // which the edit view reads.
        method.addBodyLine(0,modelType.getShortName() + " " + PluginUtils.uncapitalize(modelType.getShortName()) + " = " + PluginUtils.uncapitalize(serviceName) + ".selectById(id);");
        method.addBodyLine(1,"model.put(\"model\"," + PluginUtils.uncapitalize(modelType.getShortName()) + ");");

        topLevelClass.addMethod(method);

        // Same body layout as POST add, but the id comes from the submitted object instead of
        // being generated.
        method = this.createControllerMethod(topLevelClass,"edit","POST",introspectedTable);
        method.setVisibility(JavaVisibility.PUBLIC);

        method.addParameter(new Parameter(modelType,PluginUtils.uncapitalize(modelType.getShortName())));
        String modelName = PluginUtils.uncapitalize(modelType.getShortName());
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * 保存编辑的数据,POST方法");
        method.addJavaDocLine(" * @param request");
        method.addJavaDocLine(" * @param response");
        method.addJavaDocLine(" * @param " + modelName + " 实体");
        method.addJavaDocLine(" */");

        method.addBodyLine(1, "boolean success = false;");
        method.addBodyLine(2, "String msg = \"修改成功\";");
        method.addBodyLine(3, "if(" + modelName + " != null){");
        // The bound object goes to the service's `update` unchanged; only a null object takes the
        // else branch.
        method.addBodyLine(4, PluginUtils.uncapitalize(serviceName) + ".update(" + modelName + ");");
        method.addBodyLine(5, "success = true;");
        method.addBodyLine(6, "}else{");
        method.addBodyLine(7, "msg = \"信息异常\";");
        method.addBodyLine(8, "}");
        method.addBodyLine(9,"model.put(\"success\",success);");
        method.addBodyLine(10,"model.put(\"msg\",msg);");

        topLevelClass.addMethod(method);

        return topLevelClass;
    }

    /**
     * 创建删除post方法
     * @param topLevelClass
     * @param introspectedTable
     * @return
     */
    private TopLevelClass createDeleteMethod(TopLevelClass topLevelClass,IntrospectedTable introspectedTable,String serviceName){
        // Delete has only a POST method, so it uses the last permission number of the group.
        if(this.pid > 0){
            this.pid = this.pid + 1;
        }
        // POST delete returns `success` and `msg` in the `ModelMap`, like add and edit.
        Method method = this.createControllerMethod(topLevelClass,"delete","POST",introspectedTable);

        method.setVisibility(JavaVisibility.PUBLIC);
        Parameter idParam = this.getControllerParam(FullyQualifiedJavaType.getStringInstance(),"id",false);
        method.addParameter(idParam);
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * 根据ID删除数据,POST方法");
        method.addJavaDocLine(" * @param request");
        method.addJavaDocLine(" * @param response");
        method.addJavaDocLine(" * @param id");

        method.addJavaDocLine(" */");

        method.addBodyLine(1, "boolean success = false;");
        method.addBodyLine(2, "String msg = \"删除成功\";");
        // A null id skips the service call and reports failure instead.
        method.addBodyLine(3, "if(id != null){");
        method.addBodyLine(4, PluginUtils.uncapitalize(serviceName) + ".delete(id);");
        method.addBodyLine(5, "success = true;");
        method.addBodyLine(6, "}else{");
        method.addBodyLine(7, "msg = \"信息异常\";");
        method.addBodyLine(8, "}");
        method.addBodyLine(9,"model.put(\"success\",success);");
        method.addBodyLine(10,"model.put(\"msg\",msg);");

        topLevelClass.addMethod(method);

        return topLevelClass;
    }


    /**
     * 构造Controller方法
     * @param topLevelClass
     * @param methodName
     * @param methodType
     * @param introspectedTable
     * @return
     */
    private Method createControllerMethod(TopLevelClass topLevelClass,String methodName,String methodType,IntrospectedTable introspectedTable){
        // Holds the logic shared by every generated action: permission annotation, request
        // mapping, return type, parameters and the return body. `methodType` is expected to be
        // "GET" or "POST", and any other value gets only the annotations.
        Method method = new Method();
        method.setName(methodName);

        // Reads the current `pid`, so callers must raise it before calling here for GET and POST
        // of one action to share a number.
        if(this.pid > 0){
            FullyQualifiedJavaType requiresPermissionsType = new FullyQualifiedJavaType("org.apache.shiro.authz.annotation.RequiresPermissions");
            method.addAnnotation("@RequiresPermissions(\"" + this.pid + "\")");
            topLevelClass.addImportedType(requiresPermissionsType);
        }

        // The `methodType` text goes straight into `RequestMethod`, so it must match an enum
        // constant name.
        method.addAnnotation("@RequestMapping(value=\"" + methodName + "\",method= RequestMethod."+ methodType +")");

        // GET methods render a view: they return a `String` view path and receive the `ModelMap`
        // as a parameter for callers' inserted lines to fill.
        if(("GET").equals(methodType)) {
            method.setReturnType(FullyQualifiedJavaType.getStringInstance());
            method.addParameter(new Parameter(PluginUtils.getModelMapType(), "model"));
            FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
            // For GET this return is the only body line, at index 0. Callers insert at index 0,
            // which places their statements ahead of it. The view path is jspDir, then the
            // captured model name, then the method name, joined by "/"; a blank jspDir is left out.
            method.addBodyLine("return \"" + (StringUtils.isBlank(this.jspDir) ? "" : this.jspDir + "/") +  PluginUtils.uncapitalize(modelType.getShortName()) +"/" + methodName + "\";");
        }else if(("POST").equals(methodType)){
            // POST methods return data rather than a view: `@ResponseBody` serialises the returned
            // `ModelMap`, and request and response are added as parameters.
            method.setReturnType(PluginUtils.getModelMapType());
            FullyQualifiedJavaType responseBodyType = new FullyQualifiedJavaType("org.springframework.web.bind.annotation.ResponseBody");
            method.addAnnotation("@ResponseBody");

            method.addParameter(new Parameter(PluginUtils.getHttpRequestType(),"request"));
            method.addParameter(new Parameter(PluginUtils.getHttpResponseType(),"response"));

            // These two lines take indexes 0 and 1, and callers insert their statements from index
            // 1 so `model` is declared before use and returned last.
            method.addBodyLine("ModelMap model = new ModelMap();");
            method.addBodyLine("return model;");

            topLevelClass.addImportedType(responseBodyType);
        }

        return method;
    }

    /**
     * 获取控制器方法参数
     * @param type
     * @param name
     * @param required
     * @return
     */
    private Parameter getControllerParam(FullyQualifiedJavaType type,String name,boolean required){
        // Every call in this class passes `required` as false, so each parameter carries
        // `required=false` and may bind as null.
        Parameter parameter = new Parameter(type,name);
        // The true branch leaves `required` at Spring's default, which rejects requests missing
        // that parameter.
        if(required){
            parameter.addAnnotation("@RequestParam(value=\"" + name + "\")");
        }else{
            parameter.addAnnotation("@RequestParam(value =\"" + name + "\",required=false)");
        }
        return parameter;
    }

}

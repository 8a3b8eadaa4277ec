/*
 * MyBatis Generator plugin that adds a service interface for each generated mapper and, when an
 * implementation package is configured, a Spring implementation class. It also appends a
 * `findByPage` select to every SQL map document. `validate` copies the plugin properties into the
 * fields, so it must run before the generation callbacks, which only read them.
 * `contextGenerateAdditionalJavaFiles` passes every generated Java file to `createService`, which
 * skips non-mappers. `createService` then assembles the interface and implementation through the
 * `createPage*`, `createExample*` and `createGetMapper` helpers and adds both to one returned
 * list. The date format and shell callback are built once in the constructor and reused for every
 * table.
 */
package com.elsabex.mybatis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mybatis.generator.api.GeneratedJavaFile;
import org.mybatis.generator.api.IntrospectedColumn;
import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.ShellCallback;
import org.mybatis.generator.api.dom.java.CompilationUnit;
import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.Interface;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.java.TopLevelClass;
import org.mybatis.generator.api.dom.xml.Attribute;
import org.mybatis.generator.api.dom.xml.Document;
import org.mybatis.generator.api.dom.xml.TextElement;
import org.mybatis.generator.api.dom.xml.XmlElement;
import org.mybatis.generator.internal.DefaultShellCallback;

/**
 * 扩展Service层代码生成插件
 *
 */
public class ServicePlugin extends PluginAdapter {

    //通用service公共类全名
    private String serviceSuperClass;
    //service生成所在的项目
    private String serviceTargetProject;
    //service导包全目录路径
    private String serviceTargetPackage;
    //service类实现目录包
    private String serviceImplTargetPackage;
    // service类实现父类名称
    private String serviceImplSuperClass;
    //dao父类全名
    private String daoSuperClass;
    //序列化父类全名
    private String serializeSuperClass;
    // 文件写入回调
    private ShellCallback shellCallback = null;

    /**
     * Built once in the constructor; it stamps the creation day into the Javadoc of each generated
     * interface and implementation.
     */
    private SimpleDateFormat sdf = null;

    public ServicePlugin() {
        // The `false` argument is the callback's overwrite flag; this instance is handed to
        // `PluginUtils` whenever a generated interface or class is added to the output list.
        shellCallback = new DefaultShellCallback(false);
        sdf = new SimpleDateFormat("yyyy/MM/dd");
    }

    @Override
    public boolean validate(List<String> warnings) {
        // Each property may be absent and left null; only the target project and target package
        // decide the result. The other settings just switch optional parts of the generated code
        // on or off.
        serializeSuperClass = properties.getProperty("serializeSuperClass");
        serviceSuperClass = properties.getProperty("serviceSuperClass");
        serviceTargetProject = properties.getProperty("serviceTargetProject");
        // With a single argument `isNoneBlank` behaves like `isNotBlank`, so null, "" and
        // whitespace all count as missing.
        boolean targetProjectValid = StringUtils.isNoneBlank(serviceTargetProject);
        serviceTargetPackage = properties.getProperty("serviceTargetPackage");
        boolean targetPackageValid = StringUtils.isNoneBlank(serviceTargetPackage);
        serviceImplTargetPackage = properties.getProperty("serviceImplTargetPackage");

        serviceImplSuperClass = properties.getProperty("serviceImplSuperClass");
        daoSuperClass = properties.getProperty("daoSuperClass");
        // Returning false here stops the generator from using this plugin, so no service files or
        // `findByPage` selects are produced.
        if (targetProjectValid && targetPackageValid) {
            return true;
        }
        return false;
    }


    /**
     * 生成service层代码文件
     *
     * @param introspectedTable
     * @return
     */
    @Override
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
        // A fresh list is built per table and filled by `createService`; tables with no mapper
        // file contribute an empty list.
        List<GeneratedJavaFile> serviceJavaFiles = new ArrayList<GeneratedJavaFile>();
        // The table's generated files include model and example classes as well as the mapper;
        // `createService` keeps only those whose short name ends in `Mapper`.
        for (GeneratedJavaFile javaFile : introspectedTable.getGeneratedJavaFiles()) {
            // 为每个Mapper生成service文件
            createService(serviceJavaFiles, javaFile, introspectedTable);
        }
        return serviceJavaFiles;
    }

    /**
     * 生成自定义sqlmap xml文件
     *
     * @param document
     * @param introspectedTable
     * @return
     */
    @Override
    public boolean sqlMapDocumentGenerated(Document document, IntrospectedTable introspectedTable) {
        // 生成select findByPage
        XmlElement select = new XmlElement("select");
        // `BaseResultMap` and `Base_Column_List` are the ids the generator itself writes into the
        // same mapper XML, so the select reuses them.
        select.addAttribute(new Attribute("id", "findByPage"));
        select.addAttribute(new Attribute("resultMap", "BaseResultMap"));
        // A HashMap parameter lets callers pass any subset of column properties plus `ids`,
        // `order` and `sorting` as map keys.
        select.addAttribute(new Attribute("parameterType", "java.util.HashMap"));

        select.addElement(new TextElement("select <include refid=\"Base_Column_List\"/> from " + introspectedTable.getFullyQualifiedTableNameAtRuntime()));
        List<IntrospectedColumn> columns = introspectedTable.getAllColumns();
        // With no columns the statement is a bare select of the whole table, with no where block
        // and no ordering.
        if (columns != null && columns.size() > 0) {
            select.addElement(new TextElement("<where>"));
            int columnCount = columns.size();
            for (int i = 0; i < columns.size(); i++) {
                // Each column becomes an optional equality filter keyed by its Java property. For
                // columns `id` and `user_name`, the output is `<if test="id != null"> AND id =
                // #{id,jdbcType=...}` followed by the matching block for `userName`.
                select.addElement(new TextElement("  <if test=\"" + columns.get(i).getJavaProperty() + " != null\">"));
                select.addElement(new TextElement("    AND " + columns.get(i).getActualColumnName() + " = #{" + columns.get(i).getJavaProperty() + ",jdbcType=" + columns.get(i).getJdbcTypeName() + "}"));
                select.addElement(new TextElement("  </if>"));
                // True only for the last column, so the `ids` IN filter is emitted exactly once,
                // after all column filters and inside the same `<where>`.
                if (columnCount - 1 == i) {
                    select.addElement(new TextElement("  <if test=\"ids != null\">"));
                    // The IN filter is written against a column literally named ID, and each item
                    // is bound as VARCHAR whatever the column types are.
                    select.addElement(new TextElement("   AND ID IN "));
                    select.addElement(new TextElement("     <foreach collection=\"ids\" index=\"index\" item=\"item\" open=\"(\" separator=\",\" close=\")\"> "));
                    select.addElement(new TextElement("    #{item,jdbcType=VARCHAR}"));
                    select.addElement(new TextElement("     </foreach>"));
                    select.addElement(new TextElement("  </if>"));
                }
            }
            select.addElement(new TextElement("</where>"));

            select.addElement(new TextElement("  <if test=\"order != null\">"));
            select.addElement(new TextElement("    <choose>"));
            // Only a column whose actual name equals `order` (case-insensitive) produces an ORDER
            // BY. If `order` matches none, no sort is added.
            for (IntrospectedColumn column : columns) {
                String columnName = column.getActualColumnName();
                select.addElement(new TextElement("      <when test='order.equalsIgnoreCase(\"" + columnName + "\")'>"));
                select.addElement(new TextElement("        ORDER BY " + columnName));
                // When `sorting` is null or is neither ASC nor DESC, no direction is appended and
                // the database default order applies.
                select.addElement(new TextElement("        <if test='sorting != null and sorting.equalsIgnoreCase(\"ASC\")'> ASC</if>"));
                select.addElement(new TextElement("        <if test='sorting != null and sorting.equalsIgnoreCase(\"DESC\")'> DESC</if>"));
                select.addElement(new TextElement("      </when>"));
            }
            select.addElement(new TextElement("    </choose>"));
            select.addElement(new TextElement("  </if>"));
        }
        // The select is appended after the elements the generator already placed under the mapper
        // root.
        XmlElement parentElement = document.getRootElement();
        parentElement.addElement(select);
        // `PluginAdapter` returns true here, which keeps the document so it is written out.
        return super.sqlMapDocumentGenerated(document, introspectedTable);
    }


    /**
     * 生成 Service层代码文件
     *
     * @param files
     * @param javaFile
     * @param introspectedTable
     * @return
     */
    private List<GeneratedJavaFile> createService(List<GeneratedJavaFile> files, GeneratedJavaFile javaFile,
                                                  IntrospectedTable introspectedTable) {
        // Blank only if `validate` was bypassed; in that case the list is returned unchanged.
        if (StringUtils.isNotBlank(serviceTargetProject)) {
            CompilationUnit unit = javaFile.getCompilationUnit();
            FullyQualifiedJavaType unitType = unit.getType();
            String shortName = unitType.getShortName();
            // Model and example files fail this check, so each table gets at most one service.
            if (shortName.endsWith("Mapper")) {
                // `replace` swaps every occurrence of `Mapper`, e.g. `UserMapper` becomes
                // `UserService`.
                String serviceName = shortName.replace("Mapper", "Service");

                //输出文件路径： serviceTargetPackage
                Interface serviceInterface = new Interface(serviceTargetPackage + "." + serviceName);
                serviceInterface.setVisibility(JavaVisibility.PUBLIC);

                // 添加类注释
                serviceInterface.getJavaDocLines();
                // Javadoc lines are emitted verbatim, so the opening and closing markers must be
                // added explicitly.
                serviceInterface.addJavaDocLine("/**");
                serviceInterface.addJavaDocLine(" * " + serviceName + "业务层");
                serviceInterface.addJavaDocLine(" * " + sdf.format(new Date()));
                serviceInterface.addJavaDocLine(" */");

                FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
                FullyQualifiedJavaType pageBeanType = PluginUtils.getPageBeanType();

                // 有class继承的话，添加继承信息
                if (StringUtils.isNotBlank(serviceSuperClass)) {
                    // For `serviceSuperClass` `BaseService` and model `User`, this yields
                    // `BaseService<User>`. With `serializeSuperClass` set it becomes
                    // `BaseService<User, Serializable-type>`, in that argument order.
                    FullyQualifiedJavaType superInterface = new FullyQualifiedJavaType(serviceSuperClass);
                    superInterface.addTypeArgument(modelType);
                    if (StringUtils.isNotBlank(serializeSuperClass)) {
                        FullyQualifiedJavaType modelIdType = new FullyQualifiedJavaType(serializeSuperClass);
                        superInterface.addTypeArgument(modelIdType);
                        serviceInterface.addImportedType(modelIdType);
                    }
                    serviceInterface.addImportedType(superInterface);
                    serviceInterface.addSuperInterface(superInterface);
                }
                // 添加必要导包
                serviceInterface.addImportedType(pageBeanType);
                // `Map`, `List` and the integer type are imported because the generated method
                // signatures use them.
                serviceInterface.addImportedType(modelType);
                serviceInterface.addImportedType(FullyQualifiedJavaType.getNewMapInstance());
                serviceInterface.addImportedType(FullyQualifiedJavaType.getNewListInstance());
                serviceInterface.addImportedType(PluginUtils.getIntegerType());
                // 生成查询方法
                serviceInterface = createPageService(serviceInterface, introspectedTable);
                if (introspectedTable.getTableConfiguration().isSelectByExampleStatementEnabled()) {
                    serviceInterface = createExampleService(serviceInterface, introspectedTable);
                }

                // The interface is added to `files` before the implementation is built, so it is
                // generated even when no implementation package is configured.
                PluginUtils.addInterfaceJavafile(super.getContext(), files, serviceTargetProject, serviceTargetPackage, serviceInterface, shellCallback);
                if (StringUtils.isNotBlank(serviceImplTargetPackage)) {
                    // The implementation sits in `serviceImplTargetPackage` and is named after the
                    // service, e.g. `UserServiceImpl`.
                    TopLevelClass serviceTopLevelClass = new TopLevelClass(serviceImplTargetPackage + "." + serviceName + "Impl");
                    serviceTopLevelClass.setVisibility(JavaVisibility.PUBLIC);

                    // 添加类注释
                    serviceTopLevelClass.addJavaDocLine("/**");
                    serviceTopLevelClass.addJavaDocLine(" * " + serviceName + "实现类");
                    serviceTopLevelClass.addJavaDocLine(" * " + sdf.format(new Date()));
                    serviceTopLevelClass.addJavaDocLine(" */");

                    // 有class继承的话，添加继承信息
                    if (StringUtils.isNotBlank(serviceImplSuperClass)) {
                        // Uses the same generic pattern as the interface: model type first, then
                        // the serializable base type when set.
                        FullyQualifiedJavaType superServiceImpl = new FullyQualifiedJavaType(serviceImplSuperClass);
                        superServiceImpl.addTypeArgument(modelType);
                        if (StringUtils.isNotBlank(serializeSuperClass)) {
                            FullyQualifiedJavaType modelIdType = new FullyQualifiedJavaType(serializeSuperClass);
                            superServiceImpl.addTypeArgument(modelIdType);
                        }
                        serviceTopLevelClass.addImportedType(superServiceImpl);
                        serviceTopLevelClass.setSuperClass(superServiceImpl);
                    }

                    // The bean name is derived from the service name by uncapitalize, the same
                    // helper used for the mapper field name.
                    serviceTopLevelClass.addAnnotation("@Service(\"" + PluginUtils.uncapitalize(serviceName) + "\")");



                    // The mapper field is what the generated `getMapper` and `selectByExample`
                    // bodies return or call.
                    Field field = new Field();
                    field.getJavaDocLines();
                    field.addJavaDocLine(" ");
                    field.addJavaDocLine("/**");
                    field.addJavaDocLine(" * 注入Mapper");
                    field.addJavaDocLine(" */");
                    field.addAnnotation("@Autowired");
                    field.setVisibility(JavaVisibility.PRIVATE);
                    // The field name must match the name used in the getMapper and selectByExample
                    // bodies, which both come from uncapitalize(shortName).
                    field.setName(PluginUtils.uncapitalize(shortName));

                    // The field is typed with the table's own mapper interface, even when
                    // `getMapper` declares a `daoSuperClass` return type.
                    FullyQualifiedJavaType mapperType = new FullyQualifiedJavaType(introspectedTable.getMyBatis3JavaMapperType());//包全名

                    // Needed because the `@Service` annotation is added as plain text and needs
                    // its own import.
                    FullyQualifiedJavaType serviceAnnoType = new FullyQualifiedJavaType("org.springframework.stereotype.Service");//包全名
                    field.setType(mapperType);
                    serviceTopLevelClass.addField(field);
                    // Implementing the interface is why the page and example methods below carry
                    // `@Override`.
                    serviceTopLevelClass.addSuperInterface(serviceInterface.getType());
                    serviceTopLevelClass.addImportedType(modelType);
                    serviceTopLevelClass.addImportedType(mapperType);
                    serviceTopLevelClass.addImportedType(serviceInterface.getType());
                    serviceTopLevelClass.addImportedType(FullyQualifiedJavaType.getNewMapInstance());
                    serviceTopLevelClass.addImportedType(FullyQualifiedJavaType.getNewListInstance());
                    serviceTopLevelClass.addImportedType(pageBeanType);
                    serviceTopLevelClass.addImportedType(PluginUtils.getIntegerType());
                    // Imports `Autowired` for the field annotation, which was also added as plain
                    // text.
                    serviceTopLevelClass.addImportedType(PluginUtils.getAutowiredType());
                    serviceTopLevelClass.addImportedType(serviceAnnoType);
                    // 添加getMapper方法
                    serviceTopLevelClass = createGetMapper(serviceTopLevelClass, introspectedTable, shortName);
                    //生成page
                    if (StringUtils.isNotBlank(serviceImplSuperClass)) {
                        // The generated body calls `super.findByPage(params)`, so it is only used
                        // when a super class exists to provide that method.
                        serviceTopLevelClass = createPageServiceImpl(serviceTopLevelClass, introspectedTable);
                    } else {
                        // With no super class to page through, the impl still implements the
                        // interface's method.
                        serviceTopLevelClass.addMethod(createPageMethod(introspectedTable,
                                "throw new UnsupportedOperationException(\"getPageData needs serviceImplSuperClass\");", false));
                    }

                    // Both the interface and the implementation get the example import because
                    // both declare `selectByExample` with it.
                    if (introspectedTable.getTableConfiguration().isSelectByExampleStatementEnabled()) {
                        FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(introspectedTable.getExampleType());
                        serviceInterface.addImportedType(exampleType);
                        serviceTopLevelClass.addImportedType(exampleType);
                        serviceTopLevelClass = createExampleServiceImpl(serviceTopLevelClass, introspectedTable, shortName);
                    }

                    // The implementation is added to the same `files` list that the generator
                    // receives from `contextGenerateAdditionalJavaFiles`.
                    PluginUtils.addClassJavafile(super.getContext(), files, serviceTargetProject, serviceImplTargetPackage + ".", serviceTopLevelClass, shellCallback);
                }
            }
        }
        // The list is filled in place; the caller ignores this return value.
        return files;
    }


    /**
     * 新增page方法（interface）
     *
     * @param serviceInterface
     * @param introspectedTable
     * @return
     */
    private Interface createPageService(Interface serviceInterface, IntrospectedTable introspectedTable) {
        // A null body leaves the method without body lines, and with `isInterface` true it gets no
        // `@Override`, which suits an interface declaration.
        Method method = createPageMethod(introspectedTable, null, true);

        serviceInterface.addMethod(method);
        return serviceInterface;
    }

    /**
     * 新增page方法（topLevelClass）
     *
     * @param topLevelClass
     * @param introspectedTable
     * @return
     */
    private TopLevelClass createPageServiceImpl(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        // The one body line forwards the parameter map unchanged to the super class's
        // `findByPage`.
        Method method = createPageMethod(introspectedTable, "return super.findByPage(params);", false);
        // The String import covers the `Map<String, Object>` parameter type.
        topLevelClass.addImportedType(FullyQualifiedJavaType.getStringInstance());
        topLevelClass.addMethod(method);

        return topLevelClass;
    }

    private Method createPageMethod(IntrospectedTable introspectedTable, String javaBodyLine, boolean isInterface) {
        //分页查询方法
        Method method = new Method();
        method.getJavaDocLines();
        method.addJavaDocLine(" ");
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * 分页查询");
        method.addJavaDocLine(" * @param params 条件参数");
        method.addJavaDocLine(" * @return 分页结果实体");
        method.addJavaDocLine(" */ ");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setName("getPageData");
        if (!isInterface) {
            method.addAnnotation("@Override");
        }
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        FullyQualifiedJavaType pageBeanType = PluginUtils.getPageBeanType();
        // The model type argument is added to the type object `getPageBeanType` returned here,
        // giving e.g. `PageBean<User>` as the return type.
        pageBeanType.addTypeArgument(modelType);
        method.setReturnType(pageBeanType);

        FullyQualifiedJavaType mapType = FullyQualifiedJavaType.getNewMapInstance();
        mapType.addTypeArgument(FullyQualifiedJavaType.getStringInstance());
        mapType.addTypeArgument(FullyQualifiedJavaType.getObjectInstance());
        method.addParameter(new Parameter(mapType, "params"));
        // Null or blank text adds no body line; the interface path relies on this.
        if (StringUtils.isNotBlank(javaBodyLine)) {
            method.addBodyLine(javaBodyLine);
        }
        return method;

    }

    /**
     * 生成基本查询方法（interface）
     *
     * @param serviceInterface
     * @param introspectedTable
     * @return
     */
    private Interface createExampleService(Interface serviceInterface, IntrospectedTable introspectedTable) {
        // Declared without a body; the implementation adds its own body in
        // `createExampleServiceImpl`.
        Method method = createExampleMethod(introspectedTable, true);

        serviceInterface.addMethod(method);
        return serviceInterface;
    }

    /**
     * 新增Service实体类实现方法
     *
     * @param topLevelClass
     * @return
     */
    private TopLevelClass createExampleServiceImpl(TopLevelClass topLevelClass, IntrospectedTable introspectedTable, String shortName) {
        Method method = createExampleMethod(introspectedTable, false);
        // Delegates straight to the mapper field's `selectByExample`. The field name is rebuilt
        // with the same `uncapitalize(shortName)` call used for the field, e.g. `userMapper`.
        method.addBodyLine("return " + PluginUtils.uncapitalize(shortName) + ".selectByExample(example);");
        topLevelClass.addMethod(method);
        return topLevelClass;
    }

    /**
     * 生成Example查询方法
     *
     * @param introspectedTable
     * @param isInterface
     * @return
     */
    private Method createExampleMethod(IntrospectedTable introspectedTable, boolean isInterface) {
        //Example方法
        Method method = new Method();
        method.getJavaDocLines();
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * 根据Example查询");
        method.addJavaDocLine(" * @param example  example条件");
        method.addJavaDocLine(" * @return 查询结果List");
        method.addJavaDocLine(" */ ");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setName("selectByExample");
        if (!isInterface) {
            method.addAnnotation("@Override");
        }
        FullyQualifiedJavaType listType = FullyQualifiedJavaType.getNewListInstance();//List
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        listType.addTypeArgument(modelType);
        method.setReturnType(listType);

        // The example class name comes from the table, e.g. `UserExample` for table `User`, so the
        // signature tracks the generator's naming.
        FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(introspectedTable.getExampleType());
        method.addParameter(new Parameter(exampleType, "example"));
        return method;
    }

    /**
     * 添加getMapper方法,返回实体的DAO
     *
     * @param topLevelClass
     * @param introspectedTable
     * @param shortName
     * @return
     */
    private TopLevelClass createGetMapper(TopLevelClass topLevelClass, IntrospectedTable introspectedTable, String shortName) {

        // Builds `getMapper`, which returns the injected mapper field under either a configured
        // DAO base type or the table's mapper type.
        Method method = new Method();
        method.getJavaDocLines();
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * getMapper");
        method.addJavaDocLine(" * @return 返回实体的DAO");
        method.addJavaDocLine(" */ ");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setName("getMapper");
        // 未配置dao父类时使用当前表的Mapper类型
        String daoTypeName = daoSuperClass;
        // Null, empty or whitespace `daoSuperClass` all fall back to the table mapper, e.g.
        // `UserMapper`.
        if (StringUtils.isBlank(daoTypeName)) {
            daoTypeName = introspectedTable.getMyBatis3JavaMapperType();
        }
        FullyQualifiedJavaType daoType = new FullyQualifiedJavaType(daoTypeName);
        //泛型  一般的话，用实体类

        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        // The same argument order as the service super interface: model type, then the
        // serializable base type when configured. Only daoSuperClass takes them; the table's own
        // mapper is not generic.
        if (StringUtils.isNotBlank(daoSuperClass)) {
            daoType.addTypeArgument(modelType);
            if (StringUtils.isNotBlank(serializeSuperClass)) {
                FullyQualifiedJavaType modelIdType = new FullyQualifiedJavaType(serializeSuperClass);
                daoType.addTypeArgument(modelIdType);
            }
        }
        // For `daoSuperClass` `BaseDao`, model `User` and a serializable base type set, the return
        // type is `BaseDao<User, Serializable-type>`. With no `daoSuperClass` it is plain
        // `UserMapper`.
        method.setReturnType(daoType);
        // Returns the `@Autowired` field, whose name comes from the same `uncapitalize(shortName)`
        // call.
        method.addBodyLine("return " + PluginUtils.uncapitalize(shortName) + ";");
        // getMapper implements the implementation super class's; without one no supertype
        // declares it, so it gets no @Override.
        if (StringUtils.isNotBlank(serviceImplSuperClass)) {
            method.addAnnotation("@Override");
        }

        // The import is added even when the return type is the table mapper, which is already
        // imported for the field.
        topLevelClass.addImportedType(daoType);
        topLevelClass.addMethod(method);
        return topLevelClass;
    }
}

/*
 * Adds MyBatis Generator output for each table: a service interface, an optional implementation
 * class, and a findByPage select in each mapper XML. validate reads the plugin properties into the
 * fields once, and every later callback reads them from there. For each generated Java file of a
 * table, contextGenerateAdditionalJavaFiles calls createService, which acts only on files whose
 * short type name ends in Mapper. createService builds the interface with createPageService and
 * createExampleService and then the impl with the matching Impl builders and createGetDao. The
 * interface and impl versions of getPageForOffset and selectByExample come from the same builders,
 * switched by an isInterface flag.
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
 * 自定义插件类型
 * 创建 Service 和 ServiceImpl 的插件
 */

public class ServicePlugin extends PluginAdapter {
    /**
     * Optional type name added as a second type argument, after the model, to the service super
     * interface, the impl super class and the dao super class; blank means only the model is
     * added.
     */
    private String serializeSuperClass;
    /**
     * Package of the generated interface; validate requires it to be non-blank.
     */
    private String serviceTargetPackage;
    /**
     * Target project for both generated files; validate requires it to be non-blank.
     */
    private String serviceTargetProject;
    /**
     * Optional generic super interface of the service; createService fills in its type arguments.
     */
    private String serviceSuperClass;
    /**
     * When blank, createService writes only the interface and no implementation class.
     */
    private String serviceImplTargetPackage;
    private String serviceImplSuperClass;
    /**
     * Optional return type of getDao; when blank the table's own mapper type is used instead.
     */
    private String daoSuperClass;
    /**
     * Passed to PluginUtils each time a generated file is added.
     */
    private ShellCallback shellCallback = null;
    /**
     * Formats the date stamped into each generated type's javadoc as year/month/day with slashes.
     */
    private SimpleDateFormat sdf = null;
    public ServicePlugin() {
        //默认不覆盖已经生成的 service 接口
        shellCallback = new DefaultShellCallback(false);
        sdf = new SimpleDateFormat("yyyy/MM/dd");
    }

    @Override
    public boolean validate(List<String> list) {
        serializeSuperClass    = properties.getProperty("serializeSuperClass");
        serviceSuperClass      = properties.getProperty("serviceSuperClass");
        serviceTargetProject   = properties.getProperty("serviceTargetProject");
        // With one argument this is true only for a non-null value holding a non-whitespace
        // character, so "  " counts as missing.
        boolean serviceTargetProjectValid = StringUtils.isNoneBlank(serviceTargetProject);

        serviceTargetPackage   = properties.getProperty("serviceTargetPackage");
        boolean serviceTargetPackageValid = StringUtils.isNoneBlank(serviceTargetPackage);

        serviceImplTargetPackage = properties.getProperty("serviceImplTargetPackage");
        serviceImplSuperClass    = properties.getProperty("serviceImplSuperClass");
        daoSuperClass            = properties.getProperty("daoSuperClass");

        // Both required properties must be present; either one missing disables the plugin.
        return serviceTargetProjectValid&&serviceTargetPackageValid;
    }


    /**
     * 过这个方法来创建service和serviceImpl
     */
    @Override
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
        // Holds the extra files for this table; createService appends to it.
        List<GeneratedJavaFile> serviceJavaFiles = new ArrayList<GeneratedJavaFile>();
        // Each generated file is passed on; createService ignores any whose type's short name does
        // not end in Mapper, such as model classes.
        for (GeneratedJavaFile javaFile : introspectedTable.getGeneratedJavaFiles()) {
            createService(serviceJavaFiles, javaFile, introspectedTable);
        }
        return serviceJavaFiles;
    }
    /**
     * 添加 自定义的一些方法 比如 findByPage
     */
    @Override
    public boolean sqlMapDocumentGenerated(Document document,
                                           IntrospectedTable introspectedTable) {

        // The statement id findByPage is the one createPageServiceImpl names in the
        // getPageForOffset body.
        XmlElement select = new XmlElement("select");

        select.addAttribute(new Attribute("id", "findByPage"));
        select.addAttribute(new Attribute("resultMap", "BaseResultMap"));
        select.addAttribute(new Attribute("parameterType", "java.util.HashMap"));

        // Text elements are written out as raw text, so the include and the where and if tags
        // reach the XML as markup rather than escaped text.
        select.addElement(new TextElement("select <include refid=\"Base_Column_List\" /> from "
                +introspectedTable.getFullyQualifiedTableNameAtRuntime()));

        List<IntrospectedColumn> columns = introspectedTable.getAllColumns();
        // A table with no columns gets no where block, so the select returns every row.
        if(columns!=null&&columns.size()>0){
            select.addElement(new TextElement("<where>"));
            for(IntrospectedColumn column : columns){
                // For a column user_name with property userName and JDBC type VARCHAR this emits
                // an if testing userName != null around AND user_name =
                // #{userName,jdbcType=VARCHAR}; MyBatis's where tag drops the leading AND of the
                // first condition that holds.
                select.addElement(new TextElement("  <if test=\""+column.getJavaProperty()+" != null\">"));
                select.addElement(new TextElement("    AND "+column.getActualColumnName()
                        +" = "+ "#{"+ column.getJavaProperty() + ",jdbcType=" + column.getJdbcTypeName() + "}"));
                select.addElement(new TextElement("  </if>"));
            }
            select.addElement(new TextElement("</where>"));
        }

        // The select is appended after the statements the generator already put in the root
        // element.
        XmlElement parentElement = document.getRootElement();
        parentElement.addElement(select);
        // PluginAdapter returns true here, which keeps the document in the output.
        return super.sqlMapDocumentGenerated(document, introspectedTable);
    }


    /**
     * 创建 service和serviceImpl 文件
     */
    private List<GeneratedJavaFile> createService(List<GeneratedJavaFile> files, GeneratedJavaFile javaFile, IntrospectedTable introspectedTable){
        // Repeats validate's project check; when it fails, files comes back unchanged.
        if (StringUtils.isNotBlank(serviceTargetProject)) {
            CompilationUnit unit = javaFile.getCompilationUnit();
            FullyQualifiedJavaType unitType = unit.getType();
            String shortName = unitType.getShortName();

            if(shortName.endsWith("Mapper")){
                // String.replace changes every occurrence: UserMapper gives UserService, and
                // MapperLogMapper would give ServiceLogService.
                String serviceName      = shortName.replace("Mapper", "Service");
                //构建 service
                Interface serviceInterface = new Interface(serviceTargetPackage + "." + serviceName);
                serviceInterface.setVisibility(JavaVisibility.PUBLIC);
                serviceInterface.getJavaDocLines();
                serviceInterface.addJavaDocLine("/**");
                serviceInterface.addJavaDocLine(" * " + serviceName + "\u6d93\u6c2c\u59df\u705e\ufffd");
                serviceInterface.addJavaDocLine(" * " + sdf.format(new Date()));
                serviceInterface.addJavaDocLine(" */");

                FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
                FullyQualifiedJavaType pageBeanType=PluginUtils.getPageBeanType();

                if(StringUtils.isNotBlank(serviceSuperClass)){
                    //serviceSuperClass 指定的是一个泛型类 所以指定它的超类接口需要指定泛型为 model
                    FullyQualifiedJavaType superClassType= new FullyQualifiedJavaType(serviceSuperClass);
                    // Type arguments go model first, then id; BaseService with serializeSuperClass
                    // java.lang.Long and model User gives BaseService<User, Long>.
                    superClassType.addTypeArgument(modelType);
                    if(StringUtils.isNotBlank(serializeSuperClass)){
                        FullyQualifiedJavaType modelIdType= new FullyQualifiedJavaType(serializeSuperClass);
                        superClassType.addTypeArgument(modelIdType);
                        serviceInterface.addImportedType(modelIdType);
                    }
                    serviceInterface.addImportedType(superClassType);
                    //设置超类接口
                    serviceInterface.addSuperInterface(superClassType);
                }

                //导入必要的类
                serviceInterface.addImportedType(pageBeanType);
                serviceInterface.addImportedType(modelType);
                // Map, List and Integer appear in the method signatures added below.
                serviceInterface.addImportedType(FullyQualifiedJavaType.getNewMapInstance());
                serviceInterface.addImportedType(FullyQualifiedJavaType.getNewListInstance());
                serviceInterface.addImportedType(PluginUtils.getIntegerType());
                //创建抽象方法
                serviceInterface = createPageService(serviceInterface, introspectedTable);
                if(introspectedTable.getTableConfiguration().isSelectByExampleStatementEnabled()){
                    serviceInterface = createExampleService(serviceInterface, introspectedTable);
                }

                //--------------------------写service接口文件---------------------------------//
                PluginUtils.addInterfaceJavafile(context,files, serviceTargetProject,serviceTargetPackage, serviceInterface, shellCallback);
                // The interface is already added to files; without an impl package the method ends
                // with only the interface.
                if(StringUtils.isNotBlank(serviceImplTargetPackage)) {
                    // The impl is the service name plus Impl in the impl package, for example
                    // UserServiceImpl.
                    TopLevelClass serviceTopLevelClass = new TopLevelClass(this.serviceImplTargetPackage + "." + serviceName + "Impl");
                    serviceTopLevelClass.setVisibility(JavaVisibility.PUBLIC);
                    serviceTopLevelClass.addJavaDocLine("/**");
                    serviceTopLevelClass.addJavaDocLine(" * " + serviceName + "\u7039\u70b5\u5e47\u7eeb\ufffd");
                    serviceTopLevelClass.addJavaDocLine(" * " + sdf.format(new Date()));
                    serviceTopLevelClass.addJavaDocLine(" */");
                    //注入超类
                    if (StringUtils.isNotBlank(serviceImplSuperClass)) {
                        FullyQualifiedJavaType serviceImplSuperClassType = new FullyQualifiedJavaType(serviceImplSuperClass);
                        //泛型赋值
                        serviceImplSuperClassType.addTypeArgument(modelType);
                        if(StringUtils.isNotBlank(serializeSuperClass)){
                            FullyQualifiedJavaType modelIdType= new FullyQualifiedJavaType(serializeSuperClass);
                            serviceImplSuperClassType.addTypeArgument(modelIdType);
                            serviceTopLevelClass.addImportedType(serviceImplSuperClassType);
                        }

                        // Without serviceImplSuperClass the impl has no declared super class and
                        // only implements the service interface.
                        serviceTopLevelClass.setSuperClass(serviceImplSuperClassType);
                    }

                    //增加注解
                    serviceTopLevelClass.addAnnotation("@Service(\""+ PluginUtils.uncapitalize(serviceName) + "\")");
                    //设置mapper字段
                    Field field = new Field();
                    // The @Service annotation above registers the impl under the uncapitalized
                    // service name; the mapper field built here is private and marked @Autowired
                    // so Spring injects it.
                    field.getJavaDocLines();
                    field.addJavaDocLine("/**");
                    field.addJavaDocLine(" * \u5a09\u3125\u53c6Mapper");
                    field.addJavaDocLine(" */");
                    field.addAnnotation("@Autowired");
                    field.setVisibility(JavaVisibility.PRIVATE);
                    // The field name comes from PluginUtils.uncapitalize(shortName). createGetDao
                    // and createExampleServiceImpl build their body lines with the same call, so
                    // the three names must stay in step.
                    field.setName(PluginUtils.uncapitalize(shortName));
                    // The mapper type comes from the table introspection; the Service type is only
                    // imported, because the annotation itself is added as a string.
                    FullyQualifiedJavaType mapperType = new FullyQualifiedJavaType(introspectedTable.getMyBatis3JavaMapperType());
                    FullyQualifiedJavaType serviceAnnoType = new FullyQualifiedJavaType("org.springframework.stereotype.Service");
                    field.setType(mapperType);
                    serviceTopLevelClass.addField(field);
                    //设置超类接口
                    serviceTopLevelClass.addSuperInterface(serviceInterface.getType());
                    //导入相关的类
                    serviceTopLevelClass.addImportedType(modelType);
                    serviceTopLevelClass.addImportedType(mapperType);
                    serviceTopLevelClass.addImportedType(serviceInterface.getType());
                    serviceTopLevelClass.addImportedType(FullyQualifiedJavaType.getNewMapInstance());
                    serviceTopLevelClass.addImportedType(FullyQualifiedJavaType.getNewListInstance());
                    serviceTopLevelClass.addImportedType(pageBeanType);
                    serviceTopLevelClass.addImportedType(PluginUtils.getIntegerType());
                    serviceTopLevelClass.addImportedType(PluginUtils.getAutowiredType());
                    // Annotations are plain strings, so their types must be imported here for the
                    // generated source to compile.
                    serviceTopLevelClass.addImportedType(serviceAnnoType);

                    // Methods are added in this order: getDao, getPageForOffset, then
                    // selectByExample.
                    createGetDao(serviceTopLevelClass, introspectedTable, shortName);
                    //创建 page 分页
                    if(StringUtils.isNotBlank(serviceImplSuperClass)){
                        // The generated body calls super.getPageForOffset, so it is used only
                        // when a service impl super class is configured.
                        createPageServiceImpl(serviceTopLevelClass, introspectedTable);
                    } else {
                        // Without one there is nothing to page through, but the impl must still
                        // implement the interface's method.
                        serviceTopLevelClass.addMethod(createPageMethod(introspectedTable,
                                "throw new UnsupportedOperationException(\"getPageForOffset needs serviceImplSuperClass\");", false));
                    }
                    //创建按 example 的方法
                    if(introspectedTable.getTableConfiguration().isSelectByExampleStatementEnabled()){
                        // The impl's selectByExample takes the table's example class, so that type
                        // is imported alongside the method.
                        FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(introspectedTable.getExampleType());
                        serviceInterface.addImportedType(exampleType);
                        serviceTopLevelClass.addImportedType(exampleType);
                        createExampleServiceImpl(serviceTopLevelClass, introspectedTable, shortName);
                    }
                    //增加类文件
                    PluginUtils.addClassJavafile(context,files, serviceTargetProject,serviceImplTargetPackage+".", serviceTopLevelClass, shellCallback);
                }
            }
        }
        // This is the same list that was passed in; contextGenerateAdditionalJavaFiles does not
        // use the returned value.
        return files;
    }

    /**
     * 设置page service
     */
    private Interface createPageService(Interface serviceInterface,
                                        IntrospectedTable introspectedTable){
        // A null body and isInterface true give a declaration with no body line and no @Override.
        Method method = createPageMethod(introspectedTable,null,true);
        serviceInterface.addMethod(method);
        return serviceInterface;
    }
    /**
     * 实际是调用了 dao 层的findByPage方法
     */
    private TopLevelClass createPageServiceImpl(TopLevelClass  topLevelClass,
                                                IntrospectedTable introspectedTable){
        StringBuffer sb = new StringBuffer();
        // The statement id is the mapper's fully qualified name plus .findByPage, for example
        // com.example.dao.UserMapper.findByPage, pointing at the select added in
        // sqlMapDocumentGenerated.
        sb.append("return ").append("super.getPageForOffset(offset,pageSize,params,\"")
                .append(introspectedTable.getMyBatis3JavaMapperType() + ".")
                .append("findByPage\");");

        Method method = createPageMethod(introspectedTable,sb.toString(),false);
        // The body itself is a single string line, so only the String import is added here.
        topLevelClass.addImportedType(FullyQualifiedJavaType.getStringInstance());
        topLevelClass.addMethod(method);
        return topLevelClass;
    }

    /**
     * 分页实现
     */
    private Method createPageMethod(IntrospectedTable introspectedTable, String javaBodyLine, boolean isInterface){
        // Builds the signature shared by interface and impl: getPageForOffset(Integer offset,
        // Integer pageSize, Map<String, Object> params), returning the page bean type with the
        // model as its type argument.
        Method method = new Method();
        method.getJavaDocLines();
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * \u9352\u55db\u3009\u93cc\u30e8\ue1d7");
        method.addJavaDocLine(" * @param offset \u934b\u5fd5\u0429\u95b2\ufffd");
        method.addJavaDocLine(" * @param pageSize \u6d93\ufffd\u6924\u57ab\u6a09\u7ec0\u54c4\ue63f\u704f\u6223\ue187\u8930\ufffd");
        method.addJavaDocLine(" * @param params \u93c9\u2032\u6b22\u9359\u509b\u669f");
        method.addJavaDocLine(" * @return \u9352\u55db\u3009\u7f01\u64b4\u7049\u7039\u70b0\u7d8b");
        method.addJavaDocLine(" */ ");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setName("getPageForOffset");
        // Only the impl version overrides the interface method, so only it gets @Override.
        if(!isInterface){
            method.addAnnotation("@Override");
        }
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        FullyQualifiedJavaType pageBeanType=PluginUtils.getPageBeanType();
        pageBeanType.addTypeArgument(modelType);
        method.setReturnType(pageBeanType);
        method.addParameter(new Parameter(PluginUtils.getIntegerType(),"offset"));
        method.addParameter(new Parameter(PluginUtils.getIntegerType(),"pageSize"));
        // getNewMapInstance returns a new type object each time, so these type arguments do not
        // change the plain Map types imported elsewhere.
        FullyQualifiedJavaType mapType=FullyQualifiedJavaType.getNewMapInstance();
        mapType.addTypeArgument(FullyQualifiedJavaType.getStringInstance());
        mapType.addTypeArgument(FullyQualifiedJavaType.getObjectInstance());
        method.addParameter(new Parameter(mapType,"params"));
        // A null or blank body adds no line, which is how the interface version stays a
        // declaration.
        if(StringUtils.isNotBlank(javaBodyLine)){
            method.addBodyLine(javaBodyLine);
        }
        return method;
    }

    /**
     * 设置selectByExample service
     */
    private Interface createExampleService(Interface serviceInterface,
                                           IntrospectedTable introspectedTable){
        // Called only when the table configuration enables selectByExample.
        Method method = createExampleMethod(introspectedTable,true);
        serviceInterface.addMethod(method);
        return serviceInterface;
    }

    /**
     * 实际是调用了 dao 层的selectByExample方法
     */
    private TopLevelClass createExampleServiceImpl(TopLevelClass  topLevelClass,
                                                   IntrospectedTable introspectedTable,String shortName){
        Method method = createExampleMethod(introspectedTable,false);
        // The body forwards to the injected mapper field's selectByExample, passing the same
        // example object.
        method.addBodyLine("return "+PluginUtils.uncapitalize(shortName) + ".selectByExample(example);");
        topLevelClass.addMethod(method);
        return topLevelClass;
    }

    /**
     * 通过example查询数据
     */
    private Method createExampleMethod(IntrospectedTable introspectedTable,boolean isInterface){
        Method method = new Method();
        method.getJavaDocLines();
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * \u93cd\u89c4\u5d41Example\u93cc\u30e8\ue1d7");
        method.addJavaDocLine(" * @param example  example\u93c9\u2032\u6b22");
        method.addJavaDocLine(" * @return \u93cc\u30e8\ue1d7\u7f01\u64b4\u7049List");
        method.addJavaDocLine(" */ ");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setName("selectByExample");

        if(!isInterface){
            method.addAnnotation("@Override");
        }
        // Returns a List of the model and takes one parameter named example, typed as the table's
        // example class.
        FullyQualifiedJavaType listType = FullyQualifiedJavaType.getNewListInstance();
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        listType.addTypeArgument(modelType);
        method.setReturnType(listType);
        //获取example类型
        FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(introspectedTable.getExampleType());
        method.addParameter(new Parameter(exampleType, "example"));
        return method;
    }

    /**
     * 创建 getDao 方法，返回注入的 mapper
     */
    private TopLevelClass createGetDao(TopLevelClass topLevelClass,
                                       IntrospectedTable introspectedTable, String shortName){
        // getDao exposes the injected mapper, typed either as daoSuperClass or as the table's own
        // mapper.
        Method method = new Method();
        method.getJavaDocLines();
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * getDao");
        method.addJavaDocLine(" * @return \u6769\u65bf\u6d16\u7039\u70b0\u7d8b\u9428\u51deAO");
        method.addJavaDocLine(" */ ");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setName("getDao");

        // A blank daoSuperClass falls back to the table's mapper interface as the return type.
        String daoType = daoSuperClass;
        if(StringUtils.isBlank(daoType)){
            daoType=introspectedTable.getMyBatis3JavaMapperType();
        }

        FullyQualifiedJavaType mapperType = new FullyQualifiedJavaType(daoType);
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        // The model, and the id type when one is given, are added as type arguments to
        // daoSuperClass, for example BaseDao<User, Long>. The table's own mapper is not generic
        // and takes none.
        if(StringUtils.isNotBlank(daoSuperClass)){
            mapperType.addTypeArgument(modelType);
            if(StringUtils.isNotBlank(serializeSuperClass)){
                FullyQualifiedJavaType modelIdType= new FullyQualifiedJavaType(serializeSuperClass);
                mapperType.addTypeArgument(modelIdType);
            }
        }

        // When daoSuperClass is set, the body still returns the mapper field, so the generated
        // code compiles only if the mapper is assignable to that generic type.
        method.setReturnType(mapperType);
        // This returns the field injected in createService, named by the same
        // uncapitalize(shortName).
        method.addBodyLine("return " + PluginUtils.uncapitalize(shortName) + ";");
        // getDao implements the impl super class's; without one no supertype declares it.
        if(StringUtils.isNotBlank(serviceImplSuperClass)){
            method.addAnnotation("@Override");
        }
        // The return type is imported with its type arguments, whichever of the two sources it
        // came from.
        topLevelClass.addImportedType(mapperType);
        topLevelClass.addMethod(method);

        // Returns the same class it was given, now holding getDao.
        return topLevelClass;
    }
}

/*
 * A MyBatis Generator plugin that adds a service layer for each table: a service interface, an
 * optional implementation class, and a findByPage select in the table's SQL map. validate stores
 * the plugin properties first. contextGenerateAdditionalJavaFiles then passes each generated Java
 * file to createService, which acts only on types whose short name ends in Mapper. The interface
 * always declares getPageForOffset, and declares selectByExample when the table enables it. The
 * impl autowires the table's mapper, exposes it through getDao, and either delegates paging to its
 * super class or throws. The paging body names the findByPage statement that
 * sqlMapDocumentGenerated adds.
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

public class ServicePlugin extends PluginAdapter {
    // SERVICE的全类名的超级接口
    private String  serviceSuperClass;
    // SERVICE接口所在的包
    private String	serviceTargetPackage;
    // SERVICE文件的存放目录
    private String	serviceTargetProject;
    // SERVICE的全类名的超级实现类
    private String serviceImplSuperClass;
    // SERVICE实现类所在的包
    private String  serviceImplTargetPackage;
    // 父类型的第二个泛型参数类型
    private String serializeSuperClass;
    // DAO的超级父类
    private String  daoSuperClass;

    /**
     * Uses the pattern yyyy/MM/dd for the date line in the Javadoc of each generated interface and
     * impl class.
     */
    private SimpleDateFormat sdf = null;

    /**
     * Built with overwrite set to false, and shared by every interface and class handed to
     * PluginUtils.
     */
    private ShellCallback shellCallback = null;

    public ServicePlugin() {
        shellCallback = new DefaultShellCallback (false);
        sdf = new SimpleDateFormat("yyyy/MM/dd");
    }

    /**
     * Only serviceTargetProject and serviceTargetPackage are required. Unlike MapperPlugin,
     * serializeSuperClass gets no default here, so when it is blank each generated super type
     * carries only the model type argument. The list argument is not written to.
     */
    @Override
    public boolean validate(List<String> list) {
        serializeSuperClass=this.properties.getProperty("serializeSuperClass");
        serviceSuperClass=this.properties.getProperty("serviceSuperClass");
        serviceTargetProject=this.properties.getProperty("serviceTargetProject");
        boolean valid= StringUtils.isNoneBlank (serviceTargetProject);
        serviceTargetPackage=this.properties.getProperty("serviceTargetPackage");
        valid= valid && StringUtils.isNoneBlank (serviceTargetPackage);
        serviceImplTargetPackage=this.properties.getProperty("serviceImplTargetPackage");
        serviceImplSuperClass=this.properties.getProperty("serviceImplSuperClass");
        daoSuperClass=this.properties.getProperty("daoSuperClass");


        return valid;
    }

    /**
     * Creates one new list per table. createService passes it to PluginUtils as the output list,
     * and it stays empty unless a Mapper-named file is present.
     */
    @Override
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
        List<GeneratedJavaFile> serviceJavaFiles = new ArrayList<GeneratedJavaFile>();
        for (GeneratedJavaFile javaFile : introspectedTable.getGeneratedJavaFiles()){
            createService (serviceJavaFiles,javaFile,introspectedTable);
        }
        return serviceJavaFiles;
    }

    /**
     * Appends a select with id findByPage to the SQL map's root element. It reads Base_Column_List
     * from the runtime table name and maps rows through BaseResultMap, so those generated elements
     * must be in the same document. It returns the superclass result, so generation of the
     * document carries on.
     */
    @Override
    public boolean sqlMapDocumentGenerated(Document document, IntrospectedTable introspectedTable) {
        XmlElement select=new  XmlElement("select");
        select.addAttribute (new Attribute ("id","findByPage"));
        select.addAttribute (new Attribute ("resultMap","BaseResultMap"));
        select.addAttribute (new Attribute ("parameterType","java.util.HashMap"));
        select.addElement (new TextElement ("select <include refid=\"Base_Column_List\" /> from "+introspectedTable.getFullyQualifiedTableNameAtRuntime ()));
        List<IntrospectedColumn> columns=introspectedTable.getAllColumns ();
        // Each column becomes one optional condition keyed by its Java property name, so params
        // must use property names, not column names. For a column user_name with property userName
        // and type VARCHAR, the condition is AND user_name = #{userName,jdbcType=VARCHAR}.
        // MyBatis's <where> element drops the leading AND, and if every param is null, every row
        // is returned.
        if(columns!=null&&columns.size ()>0){
            select.addElement (new TextElement ("<where>"));
            for (IntrospectedColumn column:columns) {
                select.addElement (new TextElement ("  <if test=\""+column.getJavaProperty ()+" != null\">"));
                select.addElement (new TextElement ("    AND "+column.getActualColumnName ()+" = #{"+column.getJavaProperty ()+",jdbcType="+column.getJdbcTypeName ()+"}"));
                select.addElement (new TextElement ("  </if>"));
            }
            select.addElement (new TextElement ("</where>"));
        }

        XmlElement parentElement = document.getRootElement();
        parentElement.addElement(select);
        return super.sqlMapDocumentGenerated (document, introspectedTable);
    }

    /**
     * Adds the interface and, when serviceImplTargetPackage is set, the impl class for one
     * Mapper-named file. It returns the list it received, and the caller ignores that value.
     */
    private List<GeneratedJavaFile> createService(List<GeneratedJavaFile> files, GeneratedJavaFile javaFile, IntrospectedTable introspectedTable){
        if(StringUtils.isNotBlank (serviceTargetProject)){
            CompilationUnit unit = javaFile.getCompilationUnit();
            FullyQualifiedJavaType unitType = unit.getType();
            String shortName = unitType.getShortName();
            // replace swaps every occurrence of Mapper, so UserMapper becomes UserService in
            // serviceTargetPackage.
            if(shortName.endsWith("Mapper")) {
                //对于SERVICE的处理
                String serviceName=shortName.replace ("Mapper","Service");
                Interface serviceInterface = new Interface(serviceTargetPackage + "." + serviceName);
                serviceInterface.setVisibility(JavaVisibility.PUBLIC);
                serviceInterface.getJavaDocLines ();
                serviceInterface.addJavaDocLine ("/**");
                serviceInterface.addJavaDocLine (" * "+serviceName+"业务层");
                serviceInterface.addJavaDocLine (" * "+sdf.format (new Date ()));
                serviceInterface.addJavaDocLine (" */");
                FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
                FullyQualifiedJavaType pageBeanType = PluginUtils.getPageBeanType();
                // The super interface takes the model type, plus a second argument only when
                // serializeSuperClass is set. With serviceSuperClass com.x.BaseService and model
                // User, this gives BaseService<User, Long> for serializeSuperClass java.lang.Long,
                // and BaseService<User> otherwise.
                if(StringUtils.isNotBlank (serviceSuperClass)){
                    FullyQualifiedJavaType superInterface = new FullyQualifiedJavaType(serviceSuperClass);
                    superInterface.addTypeArgument (modelType);
                    if(StringUtils.isNotBlank (serializeSuperClass)){
                        FullyQualifiedJavaType serialize = new FullyQualifiedJavaType(serializeSuperClass);
                        superInterface.addTypeArgument (serialize);
                        serviceInterface.addImportedType (serialize);
                    }
                    serviceInterface.addImportedType (superInterface);
                    serviceInterface.addSuperInterface (superInterface);
                }
                // Imports the types named in the method signatures added below: page type, model,
                // Map, List and Integer.
                serviceInterface.addImportedType (pageBeanType);
                serviceInterface.addImportedType (modelType);
                serviceInterface.addImportedType (FullyQualifiedJavaType.getNewMapInstance ());
                serviceInterface.addImportedType (FullyQualifiedJavaType.getNewListInstance ());
                serviceInterface.addImportedType (PluginUtils.getIntegerType());
                // getPageForOffset is always declared on the interface; the impl's body calls the
                // super class when serviceImplSuperClass is set.
                serviceInterface = createPageService(serviceInterface,introspectedTable);

                // The impl branch checks the same flag further down, so the interface and impl
                // stay matched on selectByExample.
                if(introspectedTable.getTableConfiguration ().isSelectByExampleStatementEnabled ()){
                    serviceInterface = createExampleService(serviceInterface,introspectedTable);
                }
                PluginUtils.addInterfaceJavafile (super.getContext(),files,serviceTargetProject,serviceTargetPackage,serviceInterface,shellCallback);
                //对于实现类的处理
                if(StringUtils.isNotBlank (serviceImplTargetPackage)){
                    TopLevelClass serviceTopLevelClass = new TopLevelClass(serviceImplTargetPackage+"."+serviceName+"Impl");
                    serviceTopLevelClass.setVisibility(JavaVisibility.PUBLIC);
                    serviceTopLevelClass.addJavaDocLine ("/**");
                    serviceTopLevelClass.addJavaDocLine (" * "+serviceName+"实现类");
                    serviceTopLevelClass.addJavaDocLine (" * "+sdf.format (new Date ()));
                    serviceTopLevelClass.addJavaDocLine (" */");
                    // Follows the super interface's typing rule: the model type first, then
                    // serializeSuperClass only when it is set.
                    if(StringUtils.isNotBlank (serviceImplSuperClass)){
                        FullyQualifiedJavaType superClass = new FullyQualifiedJavaType(serviceImplSuperClass);
                        superClass.addTypeArgument (modelType);
                        if(StringUtils.isNotBlank (serializeSuperClass)){
                            FullyQualifiedJavaType serialize = new FullyQualifiedJavaType(serializeSuperClass);
                            superClass.addTypeArgument (serialize);
                        }
                        serviceTopLevelClass.addImportedType (superClass);
                        serviceTopLevelClass.setSuperClass (superClass);
                    }
                    //加注解
                    serviceTopLevelClass.addAnnotation ("@Service(\""+PluginUtils.uncapitalize (serviceName)+"\")");
                    // 加入@Autowired 注入Mapper
                    Field field=new Field ();
                    field.getJavaDocLines ();
                    field.addJavaDocLine ("/**");
                    field.addJavaDocLine (" * 注入Mapper");
                    field.addJavaDocLine (" */");
                    field.addAnnotation ("@Autowired");
                    field.setVisibility (JavaVisibility.PRIVATE);
                    // The field name comes from the mapper short name; getDao and selectByExample
                    // bodies refer to the same uncapitalize result, so all three must stay in step.
                    field.setName (PluginUtils.uncapitalize (shortName));
                    // The table's MyBatis 3 Java mapper type types the injected field. It also
                    // prefixes the paging statement id and is getDao's fallback return type.
                    FullyQualifiedJavaType mapperInterface=new FullyQualifiedJavaType(introspectedTable.getMyBatis3JavaMapperType ());
                    FullyQualifiedJavaType serviceImport=new FullyQualifiedJavaType("org.springframework.stereotype.Service");

                    field.setType (mapperInterface);
                    serviceTopLevelClass.addField (field);
                    // Because the impl implements the service interface built above, it must
                    // supply getPageForOffset and, when enabled, selectByExample. The branches
                    // below add both.
                    serviceTopLevelClass.addSuperInterface (serviceInterface.getType ());
                    //加入import
                    serviceTopLevelClass.addImportedType (modelType);
                    serviceTopLevelClass.addImportedType (mapperInterface);
                    serviceTopLevelClass.addImportedType (serviceInterface.getType ());
                    serviceTopLevelClass.addImportedType (FullyQualifiedJavaType.getNewMapInstance ());
                    serviceTopLevelClass.addImportedType (FullyQualifiedJavaType.getNewListInstance ());
                    serviceTopLevelClass.addImportedType (pageBeanType);
                    serviceTopLevelClass.addImportedType (PluginUtils.getIntegerType());
                    serviceTopLevelClass.addImportedType (PluginUtils.getAutowiredType());
                    serviceTopLevelClass.addImportedType (serviceImport);
                    //创建getDao方法
                    createGetDao (serviceTopLevelClass,introspectedTable,shortName);
                    // With serviceImplSuperClass set, paging is delegated to the super class's
                    // getPageForOffset using the findByPage statement id.
                    if(StringUtils.isNotBlank (serviceImplSuperClass)){
                        createPageServiceImpl (serviceTopLevelClass,introspectedTable);
                    }else{
                        // With nothing to page through the impl still implements the interface's
                        // method.
                        serviceTopLevelClass.addMethod (createPageMethod (introspectedTable,
                                "throw new UnsupportedOperationException(\"getPageForOffset needs serviceImplSuperClass\");",false));
                    }
                    // The example type is imported into both types because both selectByExample
                    // signatures name it. The impl then gets the delegating method.
                    if(introspectedTable.getTableConfiguration ().isSelectByExampleStatementEnabled ()){
                        FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(introspectedTable.getExampleType ());
                        serviceInterface.addImportedType (exampleType);
                        serviceTopLevelClass.addImportedType (exampleType);
                        createExampleServiceImpl (serviceTopLevelClass,introspectedTable,shortName);
                    }
                    // The impl is written to the same serviceTargetProject as the interface, under
                    // serviceImplTargetPackage.
                    PluginUtils.addClassJavafile (super.getContext(),files,serviceTargetProject,serviceImplTargetPackage+".",serviceTopLevelClass,shellCallback);
                }

            }
        }
        return files;
    }

    private Interface createPageService(Interface serviceInterface, IntrospectedTable introspectedTable) {
        Method method=createPageMethod (introspectedTable,null,true);
        serviceInterface.addMethod (method);
        return serviceInterface;
    }

    /**
     * Builds a one-line body that forwards the paging arguments with a statement id made of the
     * mapper type plus findByPage. For mapper com.x.dao.UserMapper the body is return
     * super.getPageForOffset(offset,pageSize,params,"com.x.dao.UserMapper.findByPage"); which
     * names the select added in sqlMapDocumentGenerated.
     */
    private TopLevelClass createPageServiceImpl(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        StringBuffer sb = new StringBuffer();
        sb.append("return ").
                append("super.getPageForOffset(offset,pageSize,params,\"").
                append(introspectedTable.getMyBatis3JavaMapperType()+".").
                append("findByPage\");");
        Method method=createPageMethod (introspectedTable,sb.toString(),false);

        topLevelClass.addImportedType (FullyQualifiedJavaType.getStringInstance ());
        topLevelClass.addMethod (method);
        return topLevelClass;
    }

    private Method createPageMethod(IntrospectedTable introspectedTable,String javaBodyLine, boolean isInterface) {
        Method method = new Method();
        method.getJavaDocLines ();
        method.addJavaDocLine ("/**");
        method.addJavaDocLine (" * 分页查询");
        method.addJavaDocLine (" * @param offset 偏移量");
        method.addJavaDocLine (" * @param pageSize 一页显示多少记录");
        method.addJavaDocLine (" * @param params 条件参数");
        method.addJavaDocLine (" * @return 分页结果实体");
        method.addJavaDocLine (" */ ");
        method.setVisibility (JavaVisibility.PUBLIC);
        method.setName ("getPageForOffset");
        if(!isInterface){
            method.addAnnotation ("@Override");
        }
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        FullyQualifiedJavaType pageBeanType=PluginUtils.getPageBeanType();
        // The page type from PluginUtils.getPageBeanType is given the table's model as its type
        // argument, which becomes the return type.
        pageBeanType.addTypeArgument (modelType);
        method.setReturnType (pageBeanType);
        method.addParameter (new Parameter (PluginUtils.getIntegerType(),"offset"));
        method.addParameter (new Parameter (PluginUtils.getIntegerType(),"pageSize"));
        FullyQualifiedJavaType mapType=FullyQualifiedJavaType.getNewMapInstance ();
        mapType.addTypeArgument (FullyQualifiedJavaType.getStringInstance ());
        mapType.addTypeArgument (FullyQualifiedJavaType.getObjectInstance ());
        method.addParameter (new Parameter (mapType,"params"));
        if(StringUtils.isNotBlank(javaBodyLine)){
            method.addBodyLine (javaBodyLine);
        }
        return method;
    }

    private Interface createExampleService(Interface serviceInterface, IntrospectedTable introspectedTable) {
        Method method=createExampleMethod(introspectedTable,true);
        serviceInterface.addMethod (method);
        return serviceInterface;
    }

    /**
     * Forwards the example to the autowired mapper field. The field name comes from the same
     * uncapitalize call on shortName, so the reference matches the field.
     */
    private TopLevelClass createExampleServiceImpl(TopLevelClass topLevelClass, IntrospectedTable introspectedTable,String shortName) {
        Method method=createExampleMethod(introspectedTable,false);
        method.addBodyLine ("return "+ PluginUtils.uncapitalize (shortName)+".selectByExample(example);");
        topLevelClass.addMethod (method);
        return topLevelClass;
    }

    private Method createExampleMethod(IntrospectedTable introspectedTable, boolean isInterface) {
        Method method = new Method();
        method.getJavaDocLines ();
        method.addJavaDocLine ("/**");
        method.addJavaDocLine (" * 根据Example查询");
        method.addJavaDocLine (" * @param example  example条件");
        method.addJavaDocLine (" * @return 查询结果List");
        method.addJavaDocLine (" */ ");
        method.setVisibility (JavaVisibility.PUBLIC);
        method.setName ("selectByExample");
        if(!isInterface){
            method.addAnnotation ("@Override");
        }
        FullyQualifiedJavaType listType = FullyQualifiedJavaType.getNewListInstance ();
        FullyQualifiedJavaType modelType = PluginUtils.getModelType(introspectedTable);
        listType.addTypeArgument (modelType);
        method.setReturnType (listType);
        FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(introspectedTable.getExampleType ());
        method.addParameter (new Parameter (exampleType,"example"));
        return method;
    }

    /**
     * Adds getDao, whose body returns the autowired mapper field.
     */
    private TopLevelClass createGetDao(TopLevelClass topLevelClass,IntrospectedTable introspectedTable,String shortName){
        Method method = new Method();
        method.getJavaDocLines ();
        method.addJavaDocLine ("/**");
        method.addJavaDocLine (" * getDao");
        method.addJavaDocLine (" * @return 返回实体的DAO");
        method.addJavaDocLine (" */ ");
        method.setVisibility (JavaVisibility.PUBLIC);
        method.setName ("getDao");
        // With no daoSuperClass each table falls back to its own mapper type; the field is left
        // as configured for the later tables of the run.
        String daoType = daoSuperClass;
        if(StringUtils.isBlank (daoType)) {
            daoType = introspectedTable.getMyBatis3JavaMapperType ();
        }
        FullyQualifiedJavaType mapperType = new FullyQualifiedJavaType(daoType);
        FullyQualifiedJavaType modelType =PluginUtils.getModelType(introspectedTable);
        // Only daoSuperClass takes the type arguments; the table's own mapper is not generic.
        if(StringUtils.isNotBlank (daoSuperClass)){
            mapperType.addTypeArgument (modelType);
            if(StringUtils.isNotBlank (serializeSuperClass)){
                FullyQualifiedJavaType serialize = new FullyQualifiedJavaType(serializeSuperClass);
                mapperType.addTypeArgument (serialize);
            }
        }
        // For example, daoSuperClass com.x.BaseDao with serializeSuperClass String makes the
        // return type BaseDao<User, String>. With no daoSuperClass, it is the table's own mapper
        // type with no type arguments.
        method.setReturnType (mapperType);
        method.addBodyLine ("return "+ PluginUtils.uncapitalize (shortName)+";");
        // getDao implements the impl super class's; without one no supertype declares it.
        if(StringUtils.isNotBlank (serviceImplSuperClass)){
            method.addAnnotation ("@Override");
        }
        topLevelClass.addImportedType (mapperType);
        topLevelClass.addMethod (method);
        return topLevelClass;
    }

}

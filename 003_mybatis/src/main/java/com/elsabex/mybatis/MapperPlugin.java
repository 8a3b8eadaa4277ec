/*
 * A MyBatis Generator plugin that builds one more mapper interface for each Mapper-named Java file
 * generated for a table. validate must run first: it loads the target project, target package,
 * optional parent type and serialize type from the plugin properties.
 * contextGenerateAdditionalJavaFiles then passes each generated file of the table to createMapper,
 * which builds the interface and may add a generic parent and a selectByExample declaration.
 * createMapper hands the interface to PluginUtils.addInterfaceJavafile along with the result list
 * and the shared shell callback.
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
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.Interface;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.internal.DefaultShellCallback;

public class MapperPlugin extends PluginAdapter{

    // Mapper所在的包
    private String  daoTargetPackage;
    // Mapper全类名的超级父类
    private String  daoSuperClass;
    // DAO文件的存放目录
    private String  daoTargetProject;
    // 父接口的第二个泛型参数类型，默认String
    private static final String DEFAULT_SERIALIZE_SUPER_CLASS="String";
    /**
     * Set in validate. A missing or blank serializeSuperClass property falls back to
     * DEFAULT_SERIALIZE_SUPER_CLASS, so this field is never blank once validation has run.
     */
    private String  serializeSuperClass;

    /**
     * Uses the pattern yyyy/MM/dd for the date line written into the Javadoc of each generated
     * interface.
     */
    private SimpleDateFormat sdf = null;

    /**
     * Built with overwrite set to false, and reused for every interface passed to
     * PluginUtils.addInterfaceJavafile.
     */
    private ShellCallback shellCallback = null;

    public MapperPlugin() {
        shellCallback = new DefaultShellCallback (false);
        sdf = new SimpleDateFormat("yyyy/MM/dd");
    }

    /**
     * Both daoTargetProject and daoTargetPackage must be non-blank, or the plugin reports itself
     * invalid. daoSuperClass is optional and may stay null. The warnings list is left untouched.
     */
    @Override
    public boolean validate(List<String> warnings) {
        daoTargetProject = this.properties.getProperty("daoTargetProject");
        boolean valid= StringUtils.isNoneBlank (daoTargetProject);
        daoTargetPackage = this.properties.getProperty("daoTargetPackage");
        valid = valid&& StringUtils.isNoneBlank (daoTargetPackage);
        daoSuperClass=this.properties.getProperty("daoSuperClass");
        serializeSuperClass=this.properties.getProperty("serializeSuperClass");
        if(!StringUtils.isNotBlank(serializeSuperClass)){
            serializeSuperClass=DEFAULT_SERIALIZE_SUPER_CLASS;
        }
        return valid;
    }

    /**
     * Returns a new list for each table. The list stays empty unless createMapper hands a
     * Mapper-named file to PluginUtils with it.
     */
    @Override
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
        List<GeneratedJavaFile> mapperJavaFiles = new ArrayList<GeneratedJavaFile>();
        for (GeneratedJavaFile javaFile : introspectedTable.getGeneratedJavaFiles()){
            createMapper (mapperJavaFiles,javaFile,introspectedTable);
        }
        return mapperJavaFiles;
    }

    /**
     * Handles one input file and returns the same list it received. The caller ignores the
     * returned value.
     */
    private List<GeneratedJavaFile> createMapper(List<GeneratedJavaFile> files, GeneratedJavaFile javaFile, IntrospectedTable introspectedTable) {
        CompilationUnit unit = javaFile.getCompilationUnit();
        FullyQualifiedJavaType unitType = unit.getType();
        String shortName = unitType.getShortName();
        // Any other file is skipped. The new interface keeps the short name but is placed in
        // daoTargetPackage, so UserMapper becomes daoTargetPackage.UserMapper.
        if(shortName.endsWith("Mapper")) {
            //对于DAO的处理
            Interface mapperInterface=new Interface(daoTargetPackage+"."+shortName);
            mapperInterface.setVisibility (JavaVisibility.PUBLIC);
            mapperInterface.addJavaDocLine ("/**");
            mapperInterface.addJavaDocLine (" * "+shortName);
            mapperInterface.addJavaDocLine (" * "+sdf.format (new Date ()));
            mapperInterface.addJavaDocLine (" */");
            //加入import
            FullyQualifiedJavaType modelType=new FullyQualifiedJavaType(introspectedTable.getBaseRecordType());
            mapperInterface.addImportedType (modelType);
            //加入superClass
            if (StringUtils.isNoneBlank (daoSuperClass)) {
                FullyQualifiedJavaType daoSuperType = new FullyQualifiedJavaType(daoSuperClass);
                FullyQualifiedJavaType serializeSupType =new FullyQualifiedJavaType(serializeSuperClass);
                daoSuperType.addTypeArgument (modelType);
                daoSuperType.addTypeArgument (serializeSupType);
                mapperInterface.addImportedType (daoSuperType);
                mapperInterface.addSuperInterface (daoSuperType);
            }

            // selectByExample is declared only when the table configuration enables it. List and
            // the example type are imported because the method signature names both.
            if(introspectedTable.getTableConfiguration ().isSelectByExampleStatementEnabled ()){
                Method method = createExampleMethod(introspectedTable);
                FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(introspectedTable.getExampleType ());

                mapperInterface.addImportedType (FullyQualifiedJavaType.getNewListInstance ());
                mapperInterface.addImportedType (exampleType);
                mapperInterface.addMethod (method);
            }

            PluginUtils.addInterfaceJavafile (super.getContext (),files,daoTargetProject,daoTargetPackage,mapperInterface,shellCallback);
        }
        return files;
    }

    /**
     * Builds a bodiless declaration, List<Model> selectByExample(Example example), which suits the
     * interface it is added to.
     */
    private Method createExampleMethod(IntrospectedTable introspectedTable) {
        Method method = new Method();
        method.getJavaDocLines ();
        method.addJavaDocLine ("/**");
        method.addJavaDocLine (" * 根据Example查询");
        method.addJavaDocLine (" * @param example  example条件");
        method.addJavaDocLine (" * @return 查询结果List");
        method.addJavaDocLine (" */ ");
        method.setVisibility (JavaVisibility.PUBLIC);
        method.setName ("selectByExample");

        FullyQualifiedJavaType listType = FullyQualifiedJavaType.getNewListInstance ();
        FullyQualifiedJavaType modelType = new FullyQualifiedJavaType(introspectedTable.getBaseRecordType ());
        listType.addTypeArgument (modelType);
        method.setReturnType (listType);
        FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(introspectedTable.getExampleType ());
        method.addParameter (new Parameter (exampleType,"example"));
        return method;
    }

}

/*
 * For each generated Java file whose short name ends in "Mapper", emits a public interface with
 * the same short name in a separately configured package and project. validate must run first
 * because it loads the plugin properties into fields that createMapper reads; the generator calls
 * it before asking for additional files. Each interface gets a dated Javadoc. It can extend a
 * configured base interface typed by the record and a key type, and it declares selectByExample
 * when the table enables that statement. PluginUtils appends each interface only if its target
 * file does not exist yet.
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

/**
 * 为生成的Mapper额外生成DAO接口，可选继承指定的基类接口
 */
public class MapperPlugin extends PluginAdapter {
	
	/**
	 * Key type used as the second type argument of the base interface when serializeSuperClass is
	 * missing or blank.
	 */
	private static final String DEFAULT_SERIALIZE_SUPER_CLASS = "String";
	
	private String serializeSuperClass;
	
	private String daoTargetProject;
	
	private String daoTargetPackage;
	
	private String daoSuperClass;
	
	/**
	 * Built with overwrite disabled; it is used only to resolve the target directory so an
	 * existing file can be detected.
	 */
	private ShellCallback shellCallback = null;
	/**
	 * Formats the generation date as year/month/day for the interface Javadoc.
	 */
	private SimpleDateFormat sdf = null;

	
	public MapperPlugin() {
		shellCallback = new DefaultShellCallback(false);
		sdf = new SimpleDateFormat("yyyy/MM/dd");
	}
	/**
	 * Returns false, which disables the plugin, unless both daoTargetProject and daoTargetPackage
	 * are non-blank. daoSuperClass may stay null, which later skips the extends clause.
	 */
	@Override
	public boolean validate(List<String> warnings) {
		this.daoTargetProject = this.properties.getProperty("daoTargetProject");
		boolean daoTargetProjectValid = StringUtils.isNoneBlank(daoTargetProject);
		
		this.daoTargetPackage = this.properties.getProperty("daoTargetPackage");
		boolean daoTargetPackageValid = StringUtils.isNoneBlank(daoTargetPackage);
		
		this.daoSuperClass = this.properties.getProperty("daoSuperClass");
		this.serializeSuperClass = this.properties.getProperty("serializeSuperClass");
		
		// Blank values fall back as well as missing ones, so "  " becomes "String".
		if(!StringUtils.isNotBlank(this.serializeSuperClass)){
			this.serializeSuperClass = DEFAULT_SERIALIZE_SUPER_CLASS;
		}
		
		return daoTargetProjectValid && daoTargetPackageValid ;
	}
	
	/**
	 * The result holds only the new interfaces. For generated files User, UserExample and
	 * UserMapper, only UserMapper matches, so the list has one entry.
	 */
	@Override
	public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable){
		List<GeneratedJavaFile> mapperJavaFiles = new ArrayList<GeneratedJavaFile>();

		for (GeneratedJavaFile javaFile : introspectedTable.getGeneratedJavaFiles()) {
			createMapper(mapperJavaFiles , javaFile , introspectedTable);
		}
		return mapperJavaFiles;
	}
	
	/**
	 * Appends to files in place and returns the same list; the caller ignores the return value.
	 */
	private List<GeneratedJavaFile> createMapper(List<GeneratedJavaFile> files ,GeneratedJavaFile javaFile ,IntrospectedTable introspectedTable){
		CompilationUnit unit = javaFile.getCompilationUnit();
		FullyQualifiedJavaType unitType = unit.getType();
		String shortName = unitType.getShortName();
		// The suffix test is case-sensitive. The new name swaps only the package, so "com.x.dao"
		// plus "UserMapper" gives com.x.dao.UserMapper.
		if(shortName.endsWith("Mapper")){
			Interface mapperInterface = new Interface(daoTargetPackage +"."+ shortName);
			mapperInterface.setVisibility(JavaVisibility.PUBLIC);

			mapperInterface.addJavaDocLine("/**");
			mapperInterface.addJavaDocLine(" * "+shortName);
			mapperInterface.addJavaDocLine(" * "+sdf.format(new Date()));
			mapperInterface.addJavaDocLine(" */");

			FullyQualifiedJavaType modelType = new FullyQualifiedJavaType(introspectedTable.getBaseRecordType());
			//添加import
			mapperInterface.addImportedType(modelType);
			//判断是否需要基类继承
			if(StringUtils.isNoneBlank(daoSuperClass)){
				// With daoSuperClass "com.x.BaseDao" and the default key, the superinterface
				// becomes BaseDao<User, String>, with the record first and the key second.
				FullyQualifiedJavaType daoSuperType = new FullyQualifiedJavaType(daoSuperClass);
				FullyQualifiedJavaType serializeSupType = new FullyQualifiedJavaType(serializeSuperClass);
				daoSuperType.addTypeArgument(modelType);
				daoSuperType.addTypeArgument(serializeSupType);
				//添加import
				mapperInterface.addImportedType(daoSuperType);
				//添加继承
				mapperInterface.addSuperInterface(daoSuperType);
			}
			
			// List and the example type are imported only here, because only the added method
			// refers to them.
			if(introspectedTable.getTableConfiguration().isSelectByExampleStatementEnabled()){
				Method method = createExampleMethod(introspectedTable);
				FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(introspectedTable.getExampleType());
				//添加import
				mapperInterface.addImportedType(FullyQualifiedJavaType.getNewListInstance());
				mapperInterface.addImportedType(exampleType);
				//添加方法
				mapperInterface.addMethod(method);
			}
			// Skipped by PluginUtils when a file with this name already exists in the target
			// package folder.
			PluginUtils.addInterfaceJavafile(super.getContext() ,files, daoTargetProject, daoTargetPackage, mapperInterface, shellCallback);
		}
		
		return files;
		
	}
	
	/** 
	 * 生成selectByExample方法
	 */
	private Method createExampleMethod(IntrospectedTable introspectedTable){
		// Produces a bodiless signature, List<Record> selectByExample(Example example), from the
		// table's record and example types.
		Method method = new Method();
		//注释
		method.getJavaDocLines();
		method.addJavaDocLine("/**");
		method.addJavaDocLine(" * \u93cd\u89c4\u5d41Example\u93cc\u30e8\ue1d7");
		method.addJavaDocLine(" * @param example  example\u93c9\u2032\u6b22");
		method.addJavaDocLine(" * @return \u93cc\u30e8\ue1d7\u7f01\u64b4\u7049List");
		method.addJavaDocLine(" */ ");
		// 访问修饰符
		method.setVisibility(JavaVisibility.PUBLIC);
		// 方法名
		method.setName("selectByExample");
		// 方法返回值
		FullyQualifiedJavaType listType = FullyQualifiedJavaType
				.getNewListInstance();
		FullyQualifiedJavaType modelType = new FullyQualifiedJavaType(
				introspectedTable.getBaseRecordType());
		// Turns the raw List into, for example, List<User>.
		listType.addTypeArgument(modelType);
		method.setReturnType(listType);
		// 添加参数
		FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(
				introspectedTable.getExampleType());
		method.addParameter(new Parameter(exampleType, "example"));

		return method;
	}
}
